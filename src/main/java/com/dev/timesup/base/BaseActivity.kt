/*
 * Base class for screens that own a view binding: onCreate gets the binding from the subclass,
 * shows its root, and hides the keyboard when the root is touched. It then runs the subclass hooks
 * initObj, click and setUpObserver in that order, so each hook can already use the binding. After
 * the hooks, it stores the device ID in the shared Constant if none is stored yet, and sends every
 * back press to onBaseBackPressed. On destroy it clears the view models unless the activity is
 * being recreated for a configuration change.
 */
package com.dev.timesup.base

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.MotionEvent
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.dev.timesup.data.preference.PreferencesHelperImpl
import com.dev.timesup.utils.Constant
import com.dev.timesup.utils.getDeviceID
import com.dev.timesup.utils.hideKeyboard
import com.google.android.gms.ads.interstitial.InterstitialAd
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

@Suppress("DEPRECATION")
abstract class BaseActivity<B : ViewBinding> : AppCompatActivity() {

    /**
     * Rebuilt from this activity's context on every onCreate; it is private, so subclasses cannot
     * reach it.
     */
    private var preferencesHelper: PreferencesHelperImpl? = null
    var adIsLoading: Boolean = false
    private var interstitialAd: InterstitialAd? = null


    private fun getPreferencesHelper(context: Context) {
        preferencesHelper = PreferencesHelperImpl(context)
    }

    lateinit var binding: B
    lateinit var googleMobileAdsConsentManager: GoogleMobileAdsConsentManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is set before any abstract hook runs, so the hooks may read it.
        if(!::binding.isInitialized) {
            binding = getViewBinding()
            setContentView(binding.root)
            binding.root.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    this@BaseActivity.hideKeyboard()
                }
                // Returning false leaves the touch unconsumed, so the root's normal touch handling
                // still runs after the keyboard is hidden.
                false
            }
        }
        getPreferencesHelper(this)
        initObj()
        click()
        setUpObserver()
        // The device ID lives in shared state, so only the first activity to find it empty looks
        // it up, and later ones reuse the stored value.
        if (Constant.sDeviceId == "") {
            Constant.sDeviceId = getDeviceID(this)
        }

        // The callback is enabled and tied to this activity's lifecycle, so the system's default
        // back action is skipped; onBaseBackPressed must close the screen itself if that is
        // wanted.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBaseBackPressed()
            }
        })

    }

    // Logs the Base64 SHA hash of each app signing certificate
    private fun hashKey() {
        try {
            // The certificate flag is chosen by API level, with GET_SIGNING_CERTIFICATES from API
            // 28 onward.
            val info: PackageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageManager.getPackageInfoCompat(
                    packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES
                )
            } else {
                packageManager.getPackageInfoCompat(packageName, PackageManager.GET_SIGNATURES)
            }
            info.signatures!!.forEach {
                // A fresh digest for each certificate keeps each hash limited to that one
                // certificate.
                val md: MessageDigest = MessageDigest.getInstance("SHA")
                md.update(it.toByteArray())
                val mHash = md.digest()
                // Base64.DEFAULT ends the encoded text with a line break.
                val hashKey: String = Base64.encodeToString(mHash, Base64.DEFAULT)
                Log.i("APP==>", hashKey)
            }
        } catch (e: PackageManager.NameNotFoundException) {
        } catch (e: NoSuchAlgorithmException) {
        }
    }

    /**
     * From API 33 onward the PackageInfoFlags overload is used, so the int flags are widened to
     * Long; with the default flags of 0, no optional package data is requested.
     */
    fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getPackageInfo(
                packageName,
                PackageManager.PackageInfoFlags.of(flags.toLong())
            )
        } else {
            getPackageInfo(packageName, flags)
        }


    /**
     * Runs on every back press while this activity's callback is the one chosen.
     */
    abstract fun onBaseBackPressed()
    abstract fun getViewBinding(): B
    /**
     * initObj, click and setUpObserver run in this order, once per onCreate, before the back
     * callback is registered.
     */
    abstract fun initObj()
    abstract fun click()
    abstract fun setUpObserver()

    override fun onDestroy() {
        super.onDestroy()
        Runtime.getRuntime().gc()
        // View models are kept across rotation; otherwise clear() calls onCleared on each stored
        // view model.
        if (!isChangingConfigurations) viewModelStore.clear()

    }


}
