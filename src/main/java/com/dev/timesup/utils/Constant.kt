/*
 * Holds app-wide mutable state shared through the companion, such as the installed-app list and
 * the device and messaging keys. It also holds fixed status strings, a broadcast action name, ad
 * settings and a factory for the selectable time slots.
 */
package com.dev.timesup.utils

import com.dev.timesup.model.AppInfo
import com.dev.timesup.model.TimeSlotModel

class Constant {
    companion object {
        var appInfoList: List<AppInfo> = emptyList()
        var sFcmKey: String = ""
        var sDeviceId: String = ""
        const val STATUS_ENABLE: String = "enable"
        const val STATUS_ENABLED: String = "enabled"
        const val STATUS_DISABLE: String = "disable"
        const val ACTION_UPDATE_UI = "com.dev.timesup.updateui"
        const val INTERSTITIAL_UNIT_ID = "ca-app-pub-3940256099942544/1033173712"
        const val ADS_COUNT = 5
        const val RATING_REVIEW_COUNT = 10
        const val TEST_DEVICE_HASHED_ID = "ABCDEF012345"
    }

    object Singleton {
        /**
         * Builds a fresh list on every call, so callers can change selection flags without
         * affecting other lists. The slot with the smallest numeric time is preselected, which is
         * "1" with these values. The first slot is the fallback when no minimum is found.
         */
        fun timeList(): MutableList<TimeSlotModel> {
            val timeList: MutableList<TimeSlotModel> = ArrayList()
            timeList.add(TimeSlotModel("1"))
            timeList.add(TimeSlotModel("5"))
            timeList.add(TimeSlotModel("15"))
            timeList.add(TimeSlotModel("30"))
            val result =
                timeList.stream()
                    .min { first: TimeSlotModel, second: TimeSlotModel ->
                        first.time.toInt().compareTo(second.time.toInt())
                    }
            if (result.isPresent) {
                timeList[timeList.indexOf(result.get())].isSelected = true
            } else {
                timeList[0].isSelected = true
            }

            return timeList
        }
    }
}
