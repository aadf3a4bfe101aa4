// Stand-in for Google Mobile Ads' AdView (the SDK is not served here): a plain grey placeholder
// that the layouts can hold; no ad is requested or shown.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

class AdView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    init {
        setBackgroundColor(Color.LTGRAY)
    }

    fun loadAd(adRequest: AdRequest) {
    }
}
