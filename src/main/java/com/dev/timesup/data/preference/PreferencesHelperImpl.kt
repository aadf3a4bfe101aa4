/*
 * Keeps a daily ad-show counter and a review-dialog counter in one private SharedPreferences file.
 * Reads of the ad counter check its stored day against today's local date and reset it to 0 on a
 * new day, while writes refresh that day; the review counter has no day attached and lasts until
 * clear.
 */
package com.dev.timesup.data.preference

import android.content.Context
import android.content.SharedPreferences
import android.icu.text.SimpleDateFormat

import java.util.Date
import java.util.Locale

/*
* PreferencesHelperImpl class is to work with SharedPreferences in app
* This class implements PreferenceHelper Interface
*
* */

class PreferencesHelperImpl(context: Context) : PreferencesHelper {

    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences("times_up_preferences", Context.MODE_PRIVATE)
    }
    private val adsShowCountKey = "is_ads_show_count"
    private val lastAdShowDateKey = "last_ad_show_date"
    private val reviewDialogCountKey = "review_dialog_count"

    /**
     * A count of 3 stored on an earlier day reads as 0 here and is overwritten with 0 and today's
     * date; with no date stored yet the result is likewise 0.
     */
    override fun getAdsCount(): Int {
        val savedDate = preferences.getString(lastAdShowDateKey, "")
        val currentDate = getCurrentDate()

        return if (currentDate == savedDate) {
            preferences.getInt(adsShowCountKey, 0)
        } else {
            resetAdsCount()
            0
        }
    }

    override fun setAdsCount(count: Int) {
        val editor = preferences.edit()
        editor.putInt(adsShowCountKey, count)
        // Stamping today's date here lets getAdsCount return this count until the day changes.
        editor.putString(lastAdShowDateKey, getCurrentDate())
        editor.apply()
    }

    /**
     * Removes every key in this file, including the review count and the ad date, so the next
     * getAdsCount call starts the ad counter at 0.
     */
    override fun clear() {
        preferences.edit().clear().apply()
    }

    override fun getReviewDialogCount(): Int {
        return preferences.getInt(reviewDialogCountKey, 0)
    }

    override fun setReviewDialogCount(count: Int) {
        preferences.edit().putInt(reviewDialogCountKey, count).apply()
    }

    private fun resetAdsCount() {
        val editor = preferences.edit()
        editor.putInt(adsShowCountKey, 0)
        editor.putString(lastAdShowDateKey, getCurrentDate())
        editor.apply()
    }

    /**
     * Formats with the device's default time zone, so the ad counter rolls over at local midnight.
     */
    private fun getCurrentDate(): String {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return format.format(Date())
    }
}
