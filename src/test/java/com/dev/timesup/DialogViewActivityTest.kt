/*
 * Tests DialogViewActivity, which takes a packageId extra and, from that row's state, shows either
 * a dialog of time slots or a lockout countdown. BlockedActivity is tested too. Rows come from
 * addRow. open starts the activity, runs the looper, and takes the dialog shown last. A slot
 * counts as selected when its text color is white.
 */
package com.dev.timesup

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dev.timesup.ui.block.BlockedActivity
import com.dev.timesup.ui.dialog.DialogViewActivity
import com.dev.timesup.utils.toCalendar
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DialogViewActivityTest : AppTest() {

    /** What the service does when the app is in front: opens the dialog screen for it. */
    private fun open(packageId: String = "com.game"): Pair<DialogViewActivity, Dialog> {
        val activity = Robolectric.buildActivity(DialogViewActivity::class.java,
            Intent(app, DialogViewActivity::class.java).putExtra("packageId", packageId)).setup().get()
        // Lets posted work run before the latest dialog is taken and its views are read.
        idle()
        return activity to ShadowDialog.getLatestDialog()
    }

    private fun slots(dialog: Dialog): List<TextView> {
        val rv = dialog.findViewById<RecyclerView>(R.id.timeSlotRV)
        // Only item views the RecyclerView has laid out are its children, and here that covers all
        // four slots.
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById(R.id.timeTV) }
    }

    private fun selected(dialog: Dialog) =
        slots(dialog).filter { it.currentTextColor == ContextCompat.getColor(app, R.color.white) }.map { it.text.toString() }

    @Test
    fun timeDialogStoresTheChosenLimit() {
        addRow("com.game", "Game", isDisable = true) { spendTime = "3725" }
        val (activity, dialog) = open()
        // 3725 seconds is 1 h 2 min 5 s, shown as 01:02:05.
        assertEquals("Time spent today: 01:02:05", dialog.findViewById<TextView>(R.id.spendTimeTV).text.toString())
        assertEquals(listOf("1 Min", "5 Min", "15 Min", "30 Min"), slots(dialog).map { it.text.toString() })
        // With nothing chosen yet, the first slot starts out selected.
        assertEquals(listOf("1 Min"), selected(dialog))

        tap(dialog.findViewById(R.id.continueBTN))
        val row = dao.getBlockData("com.game")
        // The chosen 1 Min slot is stored as 60 seconds, and updateTime is set to now.
        assertEquals("60", row.time)
        assertTrue(Math.abs(row.updateTime.toCalendar().timeInMillis - System.currentTimeMillis()) < 5000)
        assertTrue(activity.isFinishing)
        // Each opening of the time dialog adds one to the count.
        assertEquals("1", dao.getTimeDialogCount())
        open()
        assertEquals("2", dao.getTimeDialogCount())
    }

    @Test
    fun oneTimeSlotIsSelectedAtATime() {
        addRow("com.game", "Game", isDisable = true)
        val (_, dialog) = open()
        // The tap goes to the row that holds the text, not to the TextView itself.
        tap(slots(dialog)[2].parent as View)
        assertEquals(listOf("15 Min"), selected(dialog))
        // Tapping the selected slot again keeps it selected rather than clearing it.
        tap(slots(dialog)[2].parent as View)
        assertEquals(listOf("15 Min"), selected(dialog))
        tap(slots(dialog)[3].parent as View)
        assertEquals(listOf("30 Min"), selected(dialog))
        tap(dialog.findViewById(R.id.continueBTN))
        // 30 minutes is stored as 1800 seconds.
        assertEquals("1800", dao.getBlockData("com.game").time)
    }

    @Test
    fun lockoutDialogCountsDownThenEndsTheLockout() {
        addRow("com.game", "Game", isDisable = true) { lastMinimizeDateTime = date(-30); counterEndTime = date(30) }
        val (activity, dialog) = open()
        val counter = dialog.findViewById<TextView>(R.id.counterTV)
        // mm:ss to counterEndTime, less the seconds this (slow) first start took in real time.
        val left = Regex("00:(\\d\\d)").matchEntire(counter.text)!!.groupValues[1].toInt()
        assertTrue(left in 20..30)
        // Idling moves the looper clock and the countdown follows it. For example, from 00:28, ten
        // seconds later it shows 00:18.
        idle(Duration.ofSeconds(10))
        assertEquals(String.format("00:%02d", left - 10), counter.text.toString())
        assertFalse(activity.isFinishing)
        assertEquals("1", dao.getLockoutDialogCount())

        // Thirty more seconds pass counterEndTime. The counter stops at 00:00, both lockout fields
        // are cleared and the screen closes.
        idle(Duration.ofSeconds(30))
        assertEquals("00:00", counter.text.toString())
        assertEquals("", dao.getBlockData("com.game").lastMinimizeDateTime)
        assertEquals("", dao.getBlockData("com.game").counterEndTime)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun lockoutThatIsOverEndsAtOnce() {
        addRow("com.game", "Game", isDisable = true) { lastMinimizeDateTime = date(-61); counterEndTime = date(-1) }
        val (activity, _) = open()
        // A lockout that ended one second ago is cleared as soon as the screen opens, and the
        // screen finishes.
        assertEquals("", dao.getBlockData("com.game").lastMinimizeDateTime)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancelOpensTheBlockScreen() {
        addRow("com.timed", "Timed", isDisable = true)
        addRow("com.locked", "Locked", isDisable = true) { lastMinimizeDateTime = date(-10); counterEndTime = date(50) }
        // Cancel acts the same in the time dialog and the lockout dialog: the dialog closes and
        // BlockedActivity starts.
        for (packageId in listOf("com.timed", "com.locked")) {
            val (_, dialog) = open(packageId)
            tap(dialog.findViewById(R.id.cancelBTN))
            assertFalse(dialog.isShowing)
            assertEquals(BlockedActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        }
    }

    @Test
    fun blockScreenSendsThePersonHome() {
        val activity = Robolectric.buildActivity(BlockedActivity::class.java).setup().get()
        // setup alone is enough: the home intent is started and the activity finishes without any
        // tap.
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
        assertTrue(activity.isFinishing)
    }
}
