/*
 * Checks PreferencesHelperImpl against its times_up_preferences file. The file is shared by new
 * instances. The ad count drops to 0 once the stored show date is another day, and clear() wipes
 * the review count.
 */
package com.dev.timesup

import android.content.Context
import com.dev.timesup.data.preference.PreferencesHelperImpl
import org.junit.Assert.assertEquals
import org.junit.Test

class PreferencesHelperImplTest : AppTest() {

    @Test
    fun keepsTheAdCountForTheDayAndTheReviewCountInOneFile() {
        val preferences = PreferencesHelperImpl(app)
        assertEquals(0, preferences.getAdsCount())
        preferences.setAdsCount(3)
        preferences.setReviewDialogCount(7)
        assertEquals(3, PreferencesHelperImpl(app).getAdsCount())
        assertEquals(7, PreferencesHelperImpl(app).getReviewDialogCount())

        val file = app.getSharedPreferences("times_up_preferences", Context.MODE_PRIVATE)
        // A past last_ad_show_date makes the next read return 0 and also writes 0 back, as getInt
        // then shows.
        file.edit().putString("last_ad_show_date", "2020-01-01").commit()
        assertEquals(0, preferences.getAdsCount())
        assertEquals(0, file.getInt("is_ads_show_count", -1))

        preferences.clear()
        assertEquals(0, preferences.getReviewDialogCount())
    }
}
