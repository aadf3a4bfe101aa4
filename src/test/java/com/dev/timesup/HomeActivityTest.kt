/*
 * Drives HomeActivity under Robolectric against apps placed in Constant.appInfoList and rows
 * written through dao. Each UI test seeds the apps, then starts the activity through
 * homeController, which registers a CheckServices binder first. It then reads the RecyclerView
 * back as "name:status" strings after forcing a layout. The other tests cover the started service
 * and the unique work it schedules, ViewModel survival across recreate, the daily worker run by
 * hand, and the review-prompt counter kept in PreferencesHelperImpl.
 */
package com.dev.timesup

import android.app.ActivityManager
import android.content.ComponentName
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import com.dev.timesup.data.preference.PreferencesHelperImpl
import com.dev.timesup.data.view_model.CommonViewModel
import com.dev.timesup.databinding.ActivityHomeBinding
import com.dev.timesup.model.AppInfo
import com.dev.timesup.service.CheckServiceWorker
import com.dev.timesup.service.CheckServices
import com.dev.timesup.ui.home.HomeActivity
import com.dev.timesup.utils.Constant
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

class HomeActivityTest : AppTest() {

    /** The scanned apps, and their rows in block_list (Chess is blocked). */
    private fun installed() {
        // Four apps whose names differ in case and order. "alarm" is the only name in lower case.
        Constant.appInfoList = listOf("org.zoo" to "Zoo", "com.chrome" to "Chrome", "com.chess" to "Chess",
            "com.alarm" to "alarm").map { AppInfo(it.second, ColorDrawable(Color.RED), it.first) }
        // Only Zoo gets isDisable true, so Zoo is the single row that starts as Disable and the
        // rest start as Enable.
        Constant.appInfoList.forEach { addRow(it.packageName, it.name, isDisable = it.name == "Zoo") }
    }

    /** Starts HomeActivity; as Android would, the service it binds to answers with its binder. */
    private fun startHome(): HomeActivity = homeController().get().also { idle() }

    /**
     * Both this and startHome start the activity through here, so every start sees the bound
     * service.
     */
    private fun homeController(): ActivityController<HomeActivity> {
        // The service is really created and its onBind result is registered for the CheckServices
        // component. HomeActivity's bindService then hands this binder to its connection. The
        // registration has to come before setup runs the activity lifecycle.
        val service = Robolectric.buildService(CheckServices::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, CheckServices::class.java), service.onBind(null))
        return Robolectric.buildActivity(HomeActivity::class.java).setup()
    }

    private fun list(activity: HomeActivity) = (activity.binding as ActivityHomeBinding).appListRV

    private fun rows(activity: HomeActivity): List<String> {
        val rv = list(activity)
        // Forces a fresh measure and layout so the children read below match the adapter's current
        // list. The 4000-pixel height leaves room for all four rows.
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.appNameTV).text.toString() + ":" + it.findViewById<TextView>(R.id.statusTV).text
        }
    }

    @Test
    fun listsBlockedAppsFirstThenByName() {
        installed()
        val activity = startHome()
        waitFor { rows(activity).size == 4 }
        // Disabled rows come first, then the rest by name. Names compare case-sensitively, so
        // lower-case "alarm" sorts after "Chrome".
        assertEquals(listOf("Zoo:Disable", "Chess:Enable", "Chrome:Enable", "alarm:Enable"), rows(activity))

        val rv = list(activity)
        val status = { i: Int -> rv.getChildAt(i).findViewById<TextView>(R.id.statusTV).currentTextColor }
        // The status text colour follows the disable state: row 0 is Zoo, which is disabled, and
        // row 1 is Chess, which is enabled.
        assertEquals(ContextCompat.getColor(app, R.color.disable_color), status(0))
        assertEquals(ContextCompat.getColor(app, R.color.enable_color), status(1))
        val layoutManager = rv.layoutManager!!
        // Only the last row, alarm, carries a 30-pixel bottom decoration; the row before it has
        // none.
        assertEquals(0, layoutManager.getBottomDecorationHeight(rv.getChildAt(2)))
        assertEquals(30, layoutManager.getBottomDecorationHeight(rv.getChildAt(3)))
    }

    @Test
    fun searchFiltersByNameIgnoringCase() {
        installed()
        val activity = startHome()
        waitFor { rows(activity).size == 4 }
        val search = (activity.binding as ActivityHomeBinding).searchEDT
        // Upper-case "CH" matches Chess and Chrome whatever their case, and none of the other
        // apps. Clearing the text brings all four back.
        search.setText("CH")
        assertEquals(listOf("Chess:Enable", "Chrome:Enable"), rows(activity))
        search.setText("")
        waitFor { rows(activity).size == 4 }
    }

    @Test
    fun tappingTheStatusBlocksOrUnblocksTheApp() {
        installed()
        // Zoo's row gets "300" and a date before the start. This lets the later unblock be seen
        // clearing its time.
        dao.updateBlock("300", "org.zoo", date())
        val activity = startHome()
        waitFor { rows(activity).size == 4 }

        // In the starting order Zoo, Chess, Chrome, alarm, child 2 is Chrome. Tapping its status
        // stores it as disabled, and it rises above Zoo because disabled rows are sorted by name
        // too.
        tap(list(activity).getChildAt(2).findViewById(R.id.statusTV))
        assertTrue(dao.getBlockData("com.chrome").isDisable)
        waitFor { rows(activity)[0] == "Chrome:Disable" }
        assertEquals(listOf("Chrome:Disable", "Zoo:Disable", "Chess:Enable", "alarm:Enable"), rows(activity))

        // Child 1 is now Zoo. Unblocking it empties its stored time, and Zoo drops among the
        // enabled rows as Chess, Zoo, alarm.
        tap(list(activity).getChildAt(1).findViewById(R.id.statusTV))
        val zoo = dao.getBlockData("org.zoo")
        assertFalse(zoo.isDisable)
        assertEquals("", zoo.time)
        waitFor { rows(activity) == listOf("Chrome:Disable", "Chess:Enable", "Zoo:Enable", "alarm:Enable") }
    }

    @Test
    fun startsAndBindsTheServiceAndSchedulesTheDailyCheck() {
        val activity = startHome()
        // The intent HomeActivity passed to startService must name CheckServices.
        val started = shadowOf(app).nextStartedService
        assertEquals(CheckServices::class.java.name, started.component?.className)
        assertTrue(shadowOf(app).boundServiceConnections.isNotEmpty())
        // The unique work "CheckServiceWork" must have been enqueued and still be pending.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("CheckServiceWork")
        waitFor { work.get().isNotEmpty() }
        assertFalse(work.get().single().state.isFinished)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun keepsItsViewModelWhenTheScreenTurns() {
        val home = homeController()
        val viewModel = home.get().getViewModel<CommonViewModel>()
        // recreate rebuilds the activity as a screen rotation does. The same CommonViewModel
        // instance must come back afterwards.
        home.recreate()
        assertSame(viewModel, home.get().getViewModel<CommonViewModel>())
    }

    /** Runs the scheduled work as WorkManager does: the worker made by class name, then doWork. */
    private fun runCheckServiceWork() {
        val workManager = WorkManagerImpl.getInstance(app)
        // A fresh id, empty input, no tags, attempt 0 and an executor that runs tasks inline, so
        // everything happens on the test thread.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            Runnable::run, workManager.workTaskExecutor, WorkerFactory.getDefaultWorkerFactory(),
            WorkProgressUpdater(workManager.workDatabase, workManager.workTaskExecutor),
            WorkForegroundUpdater(workManager.workDatabase, workManager.processor, workManager.workTaskExecutor))
        // The default factory builds the worker from its class name by reflection. This checks
        // that CheckServiceWorker can be created that way, and doWork is then called directly.
        val worker = WorkerFactory.getDefaultWorkerFactory()
            .createWorkerWithDefaultFallback(app, CheckServiceWorker::class.java.name, params) as Worker
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
    }

    @Test
    fun dailyWorkStartsTheServiceOnlyWhenItIsNotRunning() {
        runCheckServiceWork()
        // With no running services reported, the worker starts CheckServices.
        assertEquals(CheckServices::class.java.name, shadowOf(app).nextStartedService.component?.className)

        // Once ActivityManager lists CheckServices as running, the second run must start nothing.
        val running = ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, CheckServices::class.java) }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(running))
        runCheckServiceWork()
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun asksForAReviewOnTheEleventhStart() {
        val preferences = PreferencesHelperImpl(app)
        // Starting from 3, a start raises the count to 4 and shows no toast.
        preferences.setReviewDialogCount(3)
        startHome()
        assertEquals(4, preferences.getReviewDialogCount())
        assertNull(ShadowToast.getLatestToast())

        // A stored 10 makes this the eleventh start. The count resets to 0 and the review is
        // attempted, which ends in the error toast whose title and message are joined by a
        // newline.
        preferences.setReviewDialogCount(10)
        startHome()
        assertEquals(0, preferences.getReviewDialogCount())
        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals("Error\ntriggerInAppReview : -1", ShadowToast.getTextOfLatestToast())
    }
}
