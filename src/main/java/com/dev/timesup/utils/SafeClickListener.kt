package com.dev.timesup.utils

import android.os.SystemClock
import android.view.View

/**
 * Wraps a click handler so it runs at most once per defaultInterval milliseconds, 700 by default,
 * and drops the extra taps.
 */
class SafeClickListener(
    private var defaultInterval: Int = 700,
    private val onSafeClick: (View) -> Unit
) : View.OnClickListener {
    private var lastTimeClicked: Long = 0
    private var isClickable: Boolean = true
    override fun onClick(v: View) {
        if (!isClickable) {
            return
        }
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeClick(v)
        // Blocks clicks until the posted reset runs on the view, even if the clock check alone
        // would pass.
        isClickable = false
        v.postDelayed({ isClickable = true }, defaultInterval.toLong())
    }
}
