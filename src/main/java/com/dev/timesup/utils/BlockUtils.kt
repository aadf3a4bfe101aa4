/*
 * Reads foreground app usage from UsageStatsManager and checks whether this app holds usage
 * access. getTimeSpent collects resume and pause events in the given window. It sums the seconds
 * between matching resume and pause pairs per package, then adds time up to now for an activity
 * still resumed at the end. Callers should check isUsageAccessAllowed first, since usage events
 * are only available with that permission.
 */
package com.dev.timesup.utils

import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.PackageManager

class BlockUtils {

    var DAY_IN_MILLIS = 86400000L

    /**
     * Returns seconds spent per package, and a null packageName includes every package. Each
     * package seen starts at 0, so apps with events but no complete pair still appear in the map.
     */
    fun getTimeSpent(
        context: Context,
        packageName: String?,
        beginTime: Long,
        endTime: Long
    ): HashMap<String, Int> {

        val eventList: MutableList<UsageEvents.Event> = ArrayList()
        val resultSet = HashMap<String, Int>()

        val mUsageStatsManager =
            context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val usageEvents = mUsageStatsManager.queryEvents(beginTime, endTime)

        while (usageEvents.hasNextEvent()) {
            val event = UsageEvents.Event()
            usageEvents.getNextEvent(event)
            if (event.packageName == packageName || packageName == null) {
                if (event.eventType == UsageEvents.Event.ACTIVITY_RESUMED
                    || event.eventType == UsageEvents.Event.ACTIVITY_PAUSED
                ) {
                    eventList.add(event)
                    if (resultSet[event.packageName] == null) resultSet[event.packageName] = 0
                }
            }
        }
        // Only adjacent events pair up: a resume followed directly by a pause of the same activity
        // class. For example, a resume at 10000 ms and a pause at 25000 ms adds 15 s.
        for (i in 0 until eventList.size - 1) {
            val event0 = eventList[i]
            val event1 = eventList[i + 1]

            //count time for apps
            if (event0.eventType == UsageEvents.Event.ACTIVITY_RESUMED && event1.eventType == UsageEvents.Event.ACTIVITY_PAUSED && event0.className == event1.className) {
                val diff = (event1.timeStamp - event0.timeStamp).toInt() / 1000
                val prev = resultSet[event0.packageName] ?: 0
                resultSet[event0.packageName] = prev + diff
            }
        }

        if (eventList.size != 0) {
            val event0 = eventList[eventList.size - 1]
            // A resume as the last event means the activity is treated as still open, so its time
            // runs to the current clock.
            if (event0.eventType == UsageEvents.Event.ACTIVITY_RESUMED) {
                val epack = event0.packageName
                val ediff = (System.currentTimeMillis()
                    .toInt() - event0.timeStamp.toInt()) / 1000
                val prev = resultSet[epack] ?: 0
                resultSet[epack] = prev + ediff
                //marks the app that is still in the foreground
                resultSet["current$epack"] = -1
            }
        }

        return resultSet
    }

    fun isUsageAccessAllowed(context: Context): Boolean {
        try {
            val packageManager = context.packageManager
            val applicationInfo = packageManager.getApplicationInfo(
                context.packageName,
                0
            )
            val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            // Checks the usage-stats app op for this app's own uid. A missing package entry makes
            // the method return false.
            val mode = appOpsManager.checkOpNoThrow(
                "android:get_usage_stats",
                applicationInfo.uid,
                applicationInfo.packageName
            )
            return mode == AppOpsManager.MODE_ALLOWED
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
    }
}
