/*
 * Tests SplashActivity's permission walk and app scan under Robolectric. Notifications are
 * requested at runtime. Usage access, overlay and battery optimisation are each asked through a
 * dialog whose button opens a settings screen for result. answerSheet grants inside that screen
 * and returns RESULT_OK, after which the next missing item is asked for. With everything held, the
 * activity stores launchable apps in Constant.appInfoList and through dao, starts HomeActivity and
 * finishes.
 */
package com.dev.timesup

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.PowerManager
import android.provider.Settings
import android.widget.TextView
import com.dev.timesup.databinding.ActivitySplashBinding
import com.dev.timesup.ui.home.HomeActivity
import com.dev.timesup.ui.splash.SplashActivity
import com.dev.timesup.utils.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

class SplashActivityTest : AppTest() {

    /** As on a new phone, usage access is not granted until the person allows it. */
    private fun grantUsageAccess(mode: Int = AppOpsManager.MODE_ALLOWED) {
        app.getSystemService(AppOpsManager::class.java).setMode(
            AppOpsManager.OPSTR_GET_USAGE_STATS, app.applicationInfo.uid, app.packageName, mode)
    }

    private fun grantBattery() {
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
    }

    private fun grantAll() {
        // POST_NOTIFICATIONS is a runtime permission. The other three are special access, set
        // through their own services.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        grantUsageAccess()
        ShadowSettings.setCanDrawOverlays(true)
        grantBattery()
    }

    /**
     * Registers a package with the shadow PackageManager. system sets FLAG_SYSTEM, and installer
     * records an installer package. launcher adds a MAIN/LAUNCHER activity named
     * packageId.MainActivity, so launcher queries find it.
     */
    private fun install(packageId: String, label: String, launcher: Boolean = true, system: Boolean = false, installer: String? = null) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = packageId
            applicationInfo = ApplicationInfo().apply {
                packageName = packageId
                nonLocalizedLabel = label
                flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
            }
        })
        if (installer != null) app.packageManager.setInstallerPackageName(packageId, installer)
        if (launcher) {
            val component = ComponentName(packageId, "$packageId.MainActivity")
            pm.addActivityIfNotPresent(component)
            pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }

    private fun status(activity: SplashActivity) = (activity.binding as ActivitySplashBinding).msgTV.text.toString()

    private fun sheetTexts(): List<String> {
        val sheet = ShadowDialog.getLatestDialog()
        // The latest dialog must still be showing. Texts are read in the order title, message,
        // button.
        assertTrue(sheet.isShowing)
        return listOf(R.id.titleTV, R.id.msgTV, R.id.positiveBTN).map { sheet.findViewById<TextView>(it).text.toString() }
    }

    /** Taps the sheet's button, grants in the settings screen it opened and comes back. */
    private fun answerSheet(activity: Activity, expectedAction: String, grant: () -> Unit) {
        // The button must start an activity for result with the expected settings action. The
        // grant is applied before the result arrives, because the next step is chosen on its
        // return.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveBTN))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(expectedAction, started.intent.action)
        grant()
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        idle()
    }

    @Test
    fun asksForEachPermissionInTurnThenScans() {
        grantUsageAccess(AppOpsManager.MODE_DEFAULT)
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        // Discards the pending started activity so that answerSheet later reads only the settings
        // screen.
        shadowOf(activity).nextStartedActivityForResult
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // Grants in the shadow first, then delivers the callback as the system does after the
        // person allows.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()

        // Each step shows its own status line in msgTV alongside the dialog.
        assertEquals(app.getString(R.string.open_usage_permission), status(activity))
        assertEquals(listOf(app.getString(R.string.usage_access_title), app.getString(R.string.usage_access_msg),
            app.getString(R.string.go_to_setting)), sheetTexts())
        answerSheet(activity, Settings.ACTION_USAGE_ACCESS_SETTINGS) { grantUsageAccess() }

        assertEquals(app.getString(R.string.screen_overlay_permission), status(activity))
        assertEquals(app.getString(R.string.overlay_title), sheetTexts()[0])
        answerSheet(activity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION) { ShadowSettings.setCanDrawOverlays(true) }

        assertEquals(app.getString(R.string.battery_optimization_permission), status(activity))
        assertEquals(listOf(app.getString(R.string.battery_optimization_title),
            app.getString(R.string.battery_optimization_subtitle),
            app.getString(R.string.disable_battery_optimization)), sheetTexts())
        answerSheet(activity, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) { grantBattery() }

        // With all four held, a final dialog appears, and its button leads to HomeActivity.
        assertEquals(listOf(app.getString(R.string.final_dialog_title), app.getString(R.string.final_dialog_subtitle),
            app.getString(R.string._continue)), sheetTexts())
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveBTN))
        waitFor { shadowOf(activity).peekNextStartedActivity()?.component?.className == HomeActivity::class.java.name }
    }

    @Test
    fun asksOnlyForTheFirstMissingPermission() {
        // Each fresh activity asks only for the first missing item. With notifications and usage
        // access held, that is overlay; with overlay too, it is battery.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        grantUsageAccess()
        val overlay = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.screen_overlay_permission), status(overlay))
        assertEquals(app.getString(R.string.overlay_title), sheetTexts()[0])

        ShadowSettings.setCanDrawOverlays(true)
        val battery = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.battery_optimization_permission), status(battery))

        // Usage access granted last, the next missing one is asked for.
        grantUsageAccess(AppOpsManager.MODE_DEFAULT)
        val usage = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Once usage access is granted, the same activity jumps to battery and skips overlay,
        // which is already held.
        answerSheet(usage, Settings.ACTION_USAGE_ACCESS_SETTINGS) { grantUsageAccess() }
        assertEquals(app.getString(R.string.battery_optimization_permission), status(usage))

        grantBattery()
        // Counting the dialogs shown so far proves that a start with everything granted finishes
        // without opening one.
        val sheets = ShadowDialog.getShownDialogs().size
        val granted = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { granted.isFinishing }
        assertEquals(sheets, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun scanKeepsLaunchableUserAppsAndStoresThemUnblocked() {
        // Camera is a system app with no installer, and Widget has no launcher activity; neither
        // is expected in the list. Vendor notes is a system app installed from com.android.vending
        // and is kept.
        install("com.example.chess", "Chess")
        install("com.example.widget", "Widget only", launcher = false)
        install("com.android.camera", "Camera", system = true)
        install("com.vendor.notes", "Vendor notes", system = true, installer = "com.android.vending")
        grantAll()
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Results are read only once the activity is finishing and checkBlockList returns 1.
        waitFor { activity.isFinishing && dao.checkBlockList() == 1 }

        assertEquals(setOf("com.example.chess", "com.vendor.notes"), Constant.appInfoList.map { it.packageName }.toSet())
        val rows = dao.getBlockData("com.example.chess")
        assertEquals("Chess", rows.name)
        assertFalse(rows.isDisable)
        assertFalse(dao.getBlockData("com.vendor.notes").isDisable)
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component?.className)
        // The bitwise test only requires CLEAR_TASK to be among the flags; other flags may be set
        // too.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
