/*
 * Runs a startup gate that walks the user through usage access, overlay drawing and battery
 * optimization exemption, then lists launchable user apps and stores them as block list rows
 * before opening HomeActivity. initObj builds all four bottom sheets first, and on API 33 and
 * above asks for notifications before the chain starts. checkAllPermission checks each permission
 * in a fixed order and shows the sheet for the first one missing. Each sheet sends the user to a
 * settings screen, and the matching result callback checks again to move on. The app scan runs on
 * a worker thread and hands its list back to the UI thread through Constant.appInfoList.
 */
package com.dev.timesup.ui.splash

import android.Manifest
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

import com.dev.timesup.R
import com.dev.timesup.base.BaseActivity
import com.dev.timesup.data.view_model.CommonViewModel
import com.dev.timesup.database.BlockList
import com.dev.timesup.databinding.ActivitySplashBinding
import com.dev.timesup.databinding.BottomDialogPermissionBinding
import com.dev.timesup.model.AppInfo
import com.dev.timesup.ui.home.HomeActivity
import com.dev.timesup.utils.BlockUtils
import com.dev.timesup.utils.Constant
import com.dev.timesup.utils.getDeviceID
import com.dev.timesup.utils.gone
import com.dev.timesup.utils.setSafeOnClickListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.analytics.FirebaseAnalytics

import org.koin.androidx.viewmodel.ext.android.viewModel

import java.text.SimpleDateFormat
import java.util.Date

class SplashActivity : BaseActivity<ActivitySplashBinding>() {
    /**
     * Each sheet is created once in initObj and reused, so the isShowing checks before show() keep
     * repeated checks from stacking copies.
     */
    private lateinit var openUsagePermissionDialog: BottomSheetDialog
    private lateinit var overLayPermissionDialog: BottomSheetDialog
    private lateinit var batteryPermissionDialog: BottomSheetDialog
    /**
     * Shown only from the battery and overlay result callbacks once every permission is held, so
     * the scan waits for a tap on continue.
     */
    private lateinit var finalDialog: BottomSheetDialog
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Koin resolves this lazily on first access, which happens in addDataToDatabase on the UI
     * thread.
     */
    private val commonViewModel: CommonViewModel by viewModel()

    override fun getViewBinding(): ActivitySplashBinding {
        return ActivitySplashBinding.inflate(layoutInflater)
    }

    /**
     * The sheets must be built before any check runs, because every branch of the permission chain
     * calls isShowing or show on these lateinit fields.
     */
    override fun initObj() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        showOpenUsageDialog()
        showOverlayPermissionDialog()
        showBatteryPermissionDialog()
        showFinalDialog()
        firebaseAnalytics.setUserId(getDeviceID(this))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkNotificationPermission()
        } else {
            checkAllPermission()
        }
    }

    /**
     * The checks run in order: usage access, then overlay, then battery, so only the first missing
     * permission's sheet is shown. When all three are held it skips the final sheet and starts the
     * scan right away, for example on a relaunch after everything was granted earlier.
     */
    private fun checkAllPermission() {
        if (!BlockUtils().isUsageAccessAllowed(this)) {
            binding.msgTV.text = getString(R.string.open_usage_permission)
            if (!openUsagePermissionDialog.isShowing) openUsagePermissionDialog.show()
        } else {
            if (!Settings.canDrawOverlays(this)) {
                binding.msgTV.text = getString(R.string.screen_overlay_permission)
                if (!overLayPermissionDialog.isShowing) overLayPermissionDialog.show()
            } else {
                val powerManager = getSystemService(POWER_SERVICE) as PowerManager
                if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                    binding.msgTV.text = getString(R.string.battery_optimization_permission)
                    if (!batteryPermissionDialog.isShowing) batteryPermissionDialog.show()
                } else {
                    binding.msgTV.text = getString(R.string.getting_installed_application)
                    // The scan asks PackageManager about every installed package and loads labels
                    // and icons, so it runs off the main thread.
                    Thread {
                        getAppInfoList()
                    }.start()
                }
            }
        }
    }

    /**
     * A package is kept only if isSystemPackage is false and it has a launcher intent, so services
     * and libraries with no launchable activity drop out. The result replaces
     * Constant.appInfoList, and the database write and navigation are then posted back to the UI
     * thread.
     */
    private fun getAppInfoList() {
        val pm = packageManager
        val packages = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES)
        val appInfoList = mutableListOf<AppInfo>()
        for (packageInfo in packages) {
            if (isSystemPackage(packageInfo)) {
                continue  // Skip system apps
            }
            val launchIntent = pm.getLaunchIntentForPackage(packageInfo.packageName)
            if (launchIntent != null) {
                val appName = packageInfo.applicationInfo.loadLabel(pm).toString()
                val appIcon = packageInfo.applicationInfo.loadIcon(pm)
                val packageName = packageInfo.packageName
                // Retrieve app name, icon, and package name
                appInfoList.add(AppInfo(appName, appIcon, packageName))
            }
        }
        Thread.currentThread().interrupt()
        // Drops the entry whose package name is com.dev.timesup before the list is published.
        Constant.appInfoList = appInfoList.filter {
            it.packageName != "com.dev.timesup"
        }.toMutableList()
        // Views and the view model are touched only on the UI thread, so the rest of the flow is
        // posted here.
        runOnUiThread {
            binding.msgTV.text = getString(R.string.updating_database)
            addDataToDatabase()
        }
    }

    /**
     * Both conditions must hold: FLAG_SYSTEM is set, and the installer is null or
     * com.android.packageinstaller. A system-flagged app whose installer is some other package
     * counts as non-system here and can still be listed.
     */
    private fun isSystemPackage(packageInfo: PackageInfo): Boolean {
        val pm = packageManager
        val installerPackageName = pm.getInstallerPackageName(packageInfo.packageName)

        // Exclude apps that are installed by system package installer and have FLAG_SYSTEM
        return packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0 && (installerPackageName == null || installerPackageName == "com.android.packageinstaller")
    }


    /**
     * Each app becomes a row with isDisable false and a timestamp formatted as yyyy-MM-dd
     * HH:mm:ss. The rows go to the view model in one call, and the activity then clears the task
     * so that HomeActivity becomes its only screen.
     */
    private fun addDataToDatabase() {
        val blockListApp = mutableListOf<BlockList>()
        for (appInfo in Constant.appInfoList) {
            val blockList = BlockList()
            blockList.name = appInfo.name
            blockList.packageId = appInfo.packageName
            blockList.isDisable = false
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val currentTime = sdf.format(Date())
            blockList.updateTime = currentTime
            blockListApp.add(blockList)
        }
        commonViewModel.addMultipleBlock(blockListApp)
        val intent = Intent(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    override fun setUpObserver() {
    }

    override fun click() {
    }

    /**
     * The negative button is hidden and cancel is turned off, so the only way out of the sheet is
     * the settings button.
     */
    private fun showOpenUsageDialog() {
        openUsagePermissionDialog = BottomSheetDialog(this)
        val bindingSheet = BottomDialogPermissionBinding.inflate(layoutInflater)
        openUsagePermissionDialog.setContentView(bindingSheet.root)
        openUsagePermissionDialog.setCanceledOnTouchOutside(false)
        openUsagePermissionDialog.setCancelable(false)
        bindingSheet.negativeBTN.gone()
        bindingSheet.titleTV.text = getString(R.string.usage_access_title)
        bindingSheet.msgTV.text = getString(R.string.usage_access_msg)
        bindingSheet.positiveBTN.text = getString(R.string.go_to_setting)
        bindingSheet.positiveBTN.setSafeOnClickListener {
            openUsagePermissionDialog.dismiss()
            val intent = Intent(
                Settings.ACTION_USAGE_ACCESS_SETTINGS,
                Uri.parse("package:" + packageName)
            )
            // Some devices have no activity for the usage access screen with a package URI, so it
            // falls back to the general usage access list.
            if (intent.resolveActivity(packageManager) != null) {
                usageAccessContract.launch(intent)
            } else {
                val intentUsage = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                usageAccessContract.launch(intentUsage)
            }
        }
    }

    private fun showOverlayPermissionDialog() {
        overLayPermissionDialog = BottomSheetDialog(this)
        val bindingSheet = BottomDialogPermissionBinding.inflate(layoutInflater)
        overLayPermissionDialog.setContentView(bindingSheet.root)
        overLayPermissionDialog.setCanceledOnTouchOutside(false)
        overLayPermissionDialog.setCancelable(false)
        bindingSheet.negativeBTN.gone()
        bindingSheet.titleTV.text = getString(R.string.overlay_title)
        bindingSheet.msgTV.text = getString(R.string.overlay_msg)
        bindingSheet.positiveBTN.setSafeOnClickListener {
            overLayPermissionDialog.dismiss()
            // If overlay permission is already held, the button only closes the sheet and launches
            // nothing.
            if (!Settings.canDrawOverlays(this)) {
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + packageName)
                )
                overLayPermissionContract.launch(intent)
            }
        }
    }

    private fun showBatteryPermissionDialog() {
        batteryPermissionDialog = BottomSheetDialog(this)
        val bindingSheet = BottomDialogPermissionBinding.inflate(layoutInflater)
        batteryPermissionDialog.setContentView(bindingSheet.root)
        batteryPermissionDialog.setCanceledOnTouchOutside(false)
        batteryPermissionDialog.setCancelable(false)
        bindingSheet.negativeBTN.gone()
        bindingSheet.titleTV.text = getString(R.string.battery_optimization_title)
        bindingSheet.msgTV.text = getString(R.string.battery_optimization_subtitle)
        bindingSheet.positiveBTN.text = getString(R.string.disable_battery_optimization)
        bindingSheet.positiveBTN.setSafeOnClickListener {
            batteryPermissionDialog.dismiss()
            val intent = Intent()
            // The raw action string asks the system to exempt this package from battery
            // optimization directly. The result is checked again in batteryPermissionLauncher
            // instead of trusting the result code.
            intent.action = "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"
            intent.data = Uri.parse("package:" + packageName)
            batteryPermissionLauncher.launch(intent)
        }
    }

    private fun showFinalDialog() {
        finalDialog = BottomSheetDialog(this)
        val bindingSheet = BottomDialogPermissionBinding.inflate(layoutInflater)
        finalDialog.setContentView(bindingSheet.root)
        finalDialog.setCanceledOnTouchOutside(false)
        finalDialog.setCancelable(false)
        bindingSheet.negativeBTN.gone()
        bindingSheet.titleTV.text = getString(R.string.final_dialog_title)
        bindingSheet.msgTV.text = getString(R.string.final_dialog_subtitle)
        bindingSheet.positiveBTN.text = getString(R.string._continue)
        bindingSheet.positiveBTN.setSafeOnClickListener {
            finalDialog.dismiss()
            // Continuing from the final sheet runs the same background scan as the all-granted
            // branch of checkAllPermission.
            binding.msgTV.text = getString(R.string.getting_installed_application)
            Thread {
                getAppInfoList()
            }.start()

        }
    }


    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * result API requires. It ignores the result code and asks PowerManager again, either showing
     * the sheet once more or moving on to the final sheet.
     */
    private val batteryPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        val powerManager = getSystemService(POWER_SERVICE) as PowerManager
        val isPermission = powerManager.isIgnoringBatteryOptimizations(this.packageName)
        if (!isPermission) {
            binding.msgTV.text = getString(R.string.battery_optimization_permission)
            if (!batteryPermissionDialog.isShowing) batteryPermissionDialog.show()
        } else {
            if (!finalDialog.isShowing) finalDialog.show()
        }
    }

    /**
     * It checks overlay permission again after returning from settings. If granted, it goes to the
     * battery step, or to the final sheet if that exemption is also held. If not, it shows the
     * overlay sheet again.
     */
    private val overLayPermissionContract = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (Settings.canDrawOverlays(this)) {
            val powerManager = getSystemService(POWER_SERVICE) as PowerManager
            if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                binding.msgTV.text = getString(R.string.battery_optimization_permission)
                if (!batteryPermissionDialog.isShowing) batteryPermissionDialog.show()
            } else {
                if (!finalDialog.isShowing) finalDialog.show()

            }
        } else {
            binding.msgTV.text = getString(R.string.screen_overlay_permission)
            if (!overLayPermissionDialog.isShowing) overLayPermissionDialog.show()

        }
    }

    /**
     * When usage access is now held and overlay is already allowed, it hands off to
     * checkAllPermission. That path can start the scan without the final sheet if battery is also
     * exempt.
     */
    private val usageAccessContract = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (BlockUtils().isUsageAccessAllowed(this)) {
            if (!Settings.canDrawOverlays(this)) {
                binding.msgTV.text = getString(R.string.screen_overlay_permission)
                if (!overLayPermissionDialog.isShowing) overLayPermissionDialog.show()
            } else {
                checkAllPermission()
            }
        } else {
            if (!openUsagePermissionDialog.isShowing) openUsagePermissionDialog.show()
        }
    }


    override fun onBaseBackPressed() {

    }

    /**
     * The callback ignores whether notifications were granted, so denial still lets the rest of
     * the permission chain run.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        checkAllPermission()
    }

    /**
     * It requests the permission only when it is neither granted nor due a rationale. In both of
     * those other cases it moves straight to checkAllPermission without asking.
     */
    private fun checkNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            == PackageManager.PERMISSION_GRANTED
        ) {
            checkAllPermission()
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            checkAllPermission()
        } else {
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

}
