package com.dev.timesup.data.preference

/*
* PreferencesHelper Interface contain abstract method of PreferencesHelperImpl class
* */

interface PreferencesHelper {
    /**
     * The ad count is kept per day, so a count from an earlier day reads as 0.
     */
    fun getAdsCount(): Int
    fun setAdsCount(count:Int)
    fun clear()
    fun getReviewDialogCount(): Int
    fun setReviewDialogCount(count:Int)
}
