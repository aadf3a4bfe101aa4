/*
 * Drives CheckServices under Robolectric. Each test seeds block-list rows through the dao, starts
 * the service, marks an app as in front by adding a usage event, then lets one second of the main
 * looper pass so the service's check runs. Results are read from the started-activity queue and
 * from the rows the service wrote. tick is called after inFront and after row changes, since it
 * first waits for the service's copy of the list to match the database.
 */
package com.dev.timesup

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.dev.timesup.service.CheckServices
import com.dev.timesup.ui.block.BlockedActivity
import com.dev.timesup.ui.dialog.DialogViewActivity
import com.dev.timesup.utils.toCalendar
import java.time.Duration
import java.util.TimeZone
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUsageStatsManager

class CheckServicesTest : AppTest() {

    private fun startService(): CheckServices {
        // Registers com.launcher as a home-screen activity, so a launcher app exists on the
        // device. recordsALimitThatRunsOutWhileTheLauncherIsInFront later puts it in front.
        val home = ComponentName("com.launcher", "com.launcher.Home")
        shadowOf(app.packageManager).addActivityIfNotPresent(home)
        shadowOf(app.packageManager).addIntentFilterForActivity(home, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_HOME)
            addCategory(Intent.CATEGORY_DEFAULT)
        })
        // Runs onCreate and then onStartCommand with an explicit intent, flags 0 and start id 1.
        return Robolectric.buildService(CheckServices::class.java, Intent(app, CheckServices::class.java))
            .create().startCommand(0, 1).get()
    }

    /** The person opens packageId: the phone records its activity as resumed. */
    private fun inFront(packageId: String) {
        // The event is stamped five seconds back, so it lies before the moment the next check
        // reads usage events.
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).addEvent(
            ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageId).setClass("$packageId.Main")
                .setTimeStamp(System.currentTimeMillis() - 5000).setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build())
    }

    /** One second passes once the service has the block list as it is now in the database. */
    private fun tick(service: CheckServices) {
        // A row's fingerprint joins packageId, isDisable, time and lastMinimizeDateTime. The wait
        // ends only when the service's list is non-empty and gives the same fingerprints as fresh
        // database reads, so no check runs on a stale list.
        val state = { rows: List<com.dev.timesup.database.BlockList> -> rows.map { it.packageId + it.isDisable + it.time + it.lastMinimizeDateTime } }
        waitFor { state(service.blockListFlow.value) == state(service.blockListFlow.value.map { dao.getBlockData(it.packageId) }) &&
                service.blockListFlow.value.isNotEmpty() }
        // Waiting took real time while the looper clock stood still, so the clock is brought back
        // in step with the real time that date() uses before the one-second idle fires a check.
        syncClock()
        idle(Duration.ofSeconds(1))
    }

    private fun nextScreen(): Intent? = shadowOf(app).nextStartedActivity

    private fun assertLockoutStarted(packageId: String, spendTime: String) {
        val row = dao.getBlockData(packageId)
        assertEquals(spendTime, row.spendTime)
        assertEquals("", row.time)
        assertTrue(row.isDisable)
        val start = row.lastMinimizeDateTime.toCalendar().timeInMillis
        assertTrue(Math.abs(System.currentTimeMillis() - start) < 5000)
        // A minute later, give or take the second the host's clock moved on to run the check.
        assertEquals(60_000.0, (row.counterEndTime.toCalendar().timeInMillis - start).toDouble(), 2000.0)
    }

    @Test
    fun runsInTheForegroundWithAnOngoingNotification() {
        val service = startService()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).contentTitle)
        assertEquals(R.drawable.img_transparent, notification.smallIcon.resId)
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
    }

    @Test
    fun aRestartWithoutAnIntentStillWatchesOnceASecond() {
        addRow("com.game", "Game", isDisable = true)
        val service = Robolectric.buildService(CheckServices::class.java).create().get()
        // The system restarts a sticky service with no intent; then HomeActivity starts it again.
        service.onStartCommand(null, 0, 1)
        assertTrue(shadowOf(service).lastForegroundNotification != null)
        service.onStartCommand(Intent(app, CheckServices::class.java), 0, 2)
        inFront("com.game")
        tick(service)
        assertEquals(DialogViewActivity::class.java.name, nextScreen()?.component?.className)
        // Only one screen was started in that second, although the service received two start
        // commands.
        assertNull(nextScreen())
    }

    @Test
    fun blocksAnAppWhoseLimitRanOutThenKeepsItLockedForAMinute() {
        // A 60-second limit set 61 seconds ago has run out. The spendTime of 180 expected below is
        // the 120 already spent plus that 60.
        addRow("com.game", "Game", isDisable = true) { time = "60"; updateTime = date(-61); spendTime = "120" }
        val service = startService()
        inFront("com.game")
        tick(service)
        assertEquals(BlockedActivity::class.java.name, nextScreen()?.component?.className)
        assertLockoutStarted("com.game", "180")

        // The game is still in front during its lockout minute, so the next check opens the dialog
        // screen with its packageId extra.
        tick(service)
        val dialog = nextScreen()!!
        assertEquals(DialogViewActivity::class.java.name, dialog.component?.className)
        assertEquals("com.game", dialog.getStringExtra("packageId"))
    }

    @Test
    fun asksForATimeOnlyForABlockedAppWithoutALimit() {
        addRow("com.free", "Free")
        addRow("com.timed", "Timed", isDisable = true) { time = "300"; updateTime = date(-30) }
        addRow("com.game", "Game", isDisable = true)
        val service = startService()
        inFront("com.free")
        tick(service)
        inFront("com.timed")
        tick(service)
        // Neither the app that is not disabled nor the one with 270 of its 300 seconds left opens
        // a screen, and the limit stays as it was.
        assertNull(nextScreen())
        assertEquals("300", dao.getBlockData("com.timed").time)

        inFront("com.game")
        tick(service)
        assertEquals("com.game", nextScreen()?.getStringExtra("packageId"))
    }

    @Test
    fun clearsTheLockoutOnceItsMinuteHasPassed() {
        // Because counterEndTime is one second past, the check clears both lockout fields and, as
        // the row has no limit, asks for a time again.
        addRow("com.game", "Game", isDisable = true) { lastMinimizeDateTime = date(-61); counterEndTime = date(-1) }
        val service = startService()
        inFront("com.game")
        tick(service)
        val row = dao.getBlockData("com.game")
        assertEquals("", row.lastMinimizeDateTime)
        assertEquals("", row.counterEndTime)
        assertEquals(DialogViewActivity::class.java.name, nextScreen()?.component?.className)
    }

    @Test
    fun recordsALimitThatRunsOutWhileTheLauncherIsInFront() {
        addRow("com.game", "Game", isDisable = true) { time = "60"; updateTime = date(-61) }
        val service = startService()
        inFront("com.launcher")
        tick(service)
        assertNull(nextScreen())
        // The limit ran out while the launcher was in front, so nothing is shown, yet the lockout
        // and the 60 spent seconds are recorded.
        assertLockoutStarted("com.game", "60")
        tick(service)
        // A second check leaves spendTime at 60, so the run-out limit is added only once.
        assertEquals("60", dao.getBlockData("com.game").spendTime)
    }

    @Test
    fun resetsEverySpendTimeAtMidnight() {
        addRow("com.game", "Game", isDisable = true) { spendTime = "600" }
        val service = startService()
        tick(service)
        assertEquals("600", dao.getSpendTime("com.game"))

        // A time zone where it is now 00:00.
        val minutes = (System.currentTimeMillis() / 60_000 % 1440).toInt()
        // Takes the minutes until the next UTC midnight and moves them into the range -720 to 719.
        // At 10:00 UTC (600 minutes), 840 becomes -600, giving GMT-10:00, where it is then 00:00.
        val offset = (1440 - minutes) % 1440 - if ((1440 - minutes) % 1440 >= 720) 1440 else 0
        val zone = String.format("GMT%s%02d:%02d", if (offset < 0) "-" else "+", Math.abs(offset) / 60, Math.abs(offset) % 60)
        val before = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone(zone))
            // The java.util and android.icu defaults are both switched. The one-second idle runs a
            // check while local time is 00:00, and finally restores both zones.
            android.icu.util.TimeZone.setDefault(android.icu.util.TimeZone.getTimeZone(zone))
            idle(Duration.ofSeconds(1))
        } finally {
            TimeZone.setDefault(before)
            android.icu.util.TimeZone.setDefault(android.icu.util.TimeZone.getTimeZone(before.id))
        }
        assertEquals("", dao.getSpendTime("com.game"))
    }

    @Test
    fun onStopANoticeSaysSoAndTheListIsNoLongerWatched() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        addRow("com.game", "Game")
        val controller = Robolectric.buildService(CheckServices::class.java).create()
        // The service is only created, not started, yet onCreate alone must begin collecting the
        // list.
        waitFor { controller.get().blockListFlow.value.isNotEmpty() }
        controller.destroy()
        idle()
        dao.updateAppStatus(true, "com.game", "")
        // Waiting on the dao's own flow proves the change is visible to collectors. The
        // half-second sleep then gives a service that is still collecting time to pick it up, so a
        // false isDisable shows collection stopped at destroy.
        runBlocking { dao.getBlockList().first { it.single().isDisable } }
        Thread.sleep(500)
        assertFalse(controller.get().blockListFlow.value.single().isDisable)

        // The one broadcast sent on stop is limited to this app's package.
        assertEquals(app.packageName, shadowOf(app).broadcastIntents.single().`package`)
        val notifications = app.getSystemService(NotificationManager::class.java)
        val notice = shadowOf(notifications).allNotifications.single()
        assertEquals("Service Stopped", shadowOf(notice).contentTitle)
        assertEquals("service_status", notice.channelId)
        assertTrue(notifications.getNotificationChannel("service_status") != null)
    }
}
