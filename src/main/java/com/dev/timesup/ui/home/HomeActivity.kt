/*
 * Shows the installed-app list from Constant.appInfoList, lets the user block or unblock each app
 * through CommonViewModel, and keeps CheckServices started and bound so it can reload its block
 * list. Data flows from the view model's block-list LiveData into bindList, which marks, sorts and
 * publishes the list to the adapter and to tempAppList. The search box filters that copy, and a
 * toggle saves the new status, pokes the bound service and re-observes. initObj assigns
 * preferencesHelper before checkAndShowReviewDialog reads it, and it also schedules a daily
 * CheckServiceWorker.
 */
package com.dev.timesup.ui.home

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import android.text.Editable
import android.text.TextWatcher
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.dev.timesup.base.BaseActivity
import com.dev.timesup.data.preference.PreferencesHelperImpl
import com.dev.timesup.data.view_model.CommonViewModel
import com.dev.timesup.database.BlockList
import com.dev.timesup.databinding.ActivityHomeBinding
import com.dev.timesup.model.AppInfo
import com.dev.timesup.model.TimeSlotModel
import com.dev.timesup.service.CheckServiceWorker
import com.dev.timesup.service.CheckServices
import com.dev.timesup.ui.home.adapter.AppListAdapter
import com.dev.timesup.ui.home.adapter.TimeSlotAdapter
import com.dev.timesup.utils.Constant
import com.dev.timesup.utils.LastItemBottomPaddingDecoration
import com.dev.timesup.utils.hideKeyboard
import com.dev.timesup.utils.isMyServiceRunning
import com.dev.timesup.utils.showToasty
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewManagerFactory
import java.util.concurrent.TimeUnit
import org.koin.androidx.viewmodel.ext.android.viewModel

class HomeActivity : BaseActivity<ActivityHomeBinding>(), AppListAdapter.AppListListener,
    TimeSlotAdapter.TimeSlotListener {

    private val commonViewModel: CommonViewModel by viewModel()

    private lateinit var preferencesHelper: PreferencesHelperImpl

    private val appListAdapter: AppListAdapter by lazy { AppListAdapter(this, this) }

    private var selectedTime: String = ""
    private var search: String = ""
    /**
     * Full sorted list from the last bindList; search filters this rather than the adapter's
     * possibly already filtered list.
     */
    private var tempAppList: List<AppInfo> = mutableListOf()

    override fun getViewBinding() = ActivityHomeBinding.inflate(layoutInflater)

    /**
     * Assigned only in onServiceConnected, so every use is guarded by isBound to avoid reading an
     * uninitialised lateinit.
     */
    private lateinit var myService: CheckServices
    private var isBound = false
    /**
     * True once bindService has been called, even before the connection callback arrives;
     * onDestroy relies on it rather than on isBound.
     */
    private var isBindRequested = false

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as CheckServices.CheckServicesBinder
            myService = binder.getService()
            isBound = true
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // The stale myService reference stays set, but isBound being false keeps it from being
            // called.
            isBound = false
        }
    }

    private fun getPreferencesHelper(context: Context) {
        preferencesHelper = PreferencesHelperImpl(context)
    }


    override fun initObj() {
        getPreferencesHelper(this)
        checkAndShowReviewDialog()
        binding.appListRV.adapter = appListAdapter
        binding.appListRV.addItemDecoration(LastItemBottomPaddingDecoration(30))
        scheduleCheckServiceWorker()

        // A service that is not running is started and bound; one already running is only bound,
        // so both paths end with a bind request.
        if (!isMyServiceRunning(CheckServices::class.java)) {
            startBlockService()
        } else {
            val intent = Intent(this, CheckServices::class.java)
            bindService(intent, connection, Context.BIND_AUTO_CREATE)
            isBindRequested = true
        }

        binding.searchEDT.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                search = editable.toString()
                // Matching is case-insensitive on the name, so "ma" keeps both "Maps" and "Gmail";
                // an empty query restores the full list by re-observing, which reaches bindList.
                if (search.isNotEmpty()) {
                    appListAdapter.appList = tempAppList.filter { appInfo ->
                        appInfo.name.contains(search, ignoreCase = true)
                    }.toMutableList()

                } else {
                    setUpObserver()
                }
                appListAdapter.notifyDataSetChanged()
            }
        })

    }


    override fun click() {
        binding.apply {
        }
    }

    override fun setUpObserver() {
        commonViewModel.getBlockList().observe(this) { blockList ->
            bindList(blockList)
        }
    }

    /**
     * Mutates the shared AppInfo objects in place; an app counts as disabled only if some
     * BlockList row has its package and isDisable true, so apps with no row become enabled.
     */
    private fun bindList(blockLists: List<BlockList>) {
        Constant.appInfoList.forEach { appInfo ->
            appInfo.isDisable = blockLists.any {
                it.packageId == appInfo.packageName && it.isDisable
            }
        }

        // Disabled apps first, then alphabetical by name
        appListAdapter.appList = Constant.appInfoList
            .sortedWith(Comparator<AppInfo> { first, second ->
                if (first.isDisable != second.isDisable) {
                    if (first.isDisable) -1 else 1
                } else {
                    // String.compareTo is case-sensitive, so among apps with the same state "Zoom"
                    // sorts before "apple".
                    first.name.compareTo(second.name)
                }
            })
            .toMutableList()
        // tempAppList and the adapter now share the same list instance.
        tempAppList = appListAdapter.appList
        appListAdapter.notifyDataSetChanged()
    }

    override fun onBaseBackPressed() {
        finish()
    }


    override fun onEnableDisable(position: Int, data: AppInfo) {
        // Both branches clear the search first so the refreshed, unfiltered list is shown after
        // the toggle; a currently disabled app gets enabled and the reverse.
        if (data.isDisable) {
            search = ""
            binding.searchEDT.setText("")
            binding.searchEDT.clearFocus()
            hideKeyboard()
            callEnableApp(data)
        } else {
            search = ""
            binding.searchEDT.setText("")
            binding.searchEDT.clearFocus()
            hideKeyboard()
            callDisableApp(data)
        }


    }

    private fun callEnableApp(data: AppInfo) {
        commonViewModel.updateAppStatus(false, data.packageName, "")
        // If the service is not yet connected the refresh is skipped and only the stored status
        // changes.
        if (isBound) {
            myService.updateBlockList()
        }

        setUpObserver()
    }

    private fun callDisableApp(data: AppInfo) {
        commonViewModel.updateAppStatus(true, data.packageName, "")
        if (isBound) {
            myService.updateBlockList()
        }

        setUpObserver()
    }


    override fun onTimeClick(position: Int, data: TimeSlotModel) {
        // Converts the tapped slot from minutes to seconds as a string, for example "5" becomes
        // "300"; a non-numeric time throws NumberFormatException.
        selectedTime = (data.time.toInt() * 60).toString()
    }

    private fun startBlockService() {
        val intent = Intent(this, CheckServices::class.java)
        // From Android O a background-started service must go through startForegroundService;
        // binding afterwards gives the activity the service's binder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
        bindService(intent, connection, Context.BIND_AUTO_CREATE)
        isBindRequested = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // unbindService throws for a connection that was never bound, hence the check.
        if (isBindRequested) {
            // Unbinding does not stop the service, because it was also started and keeps running.
            unbindService(connection)
            isBound = false
        }
    }

    private fun scheduleCheckServiceWorker() {
        val workManager = WorkManager.getInstance(this)
        val workStatus = workManager.getWorkInfosForUniqueWorkLiveData("CheckServiceWork")

        // Work is enqueued only when none exists under the name or every entry is in a finished
        // state; the enqueue then changes the state the observer sees, so it does not re-enqueue
        // on the next callback.
        workStatus.observe(this) { workInfos ->
            if (workInfos.isNullOrEmpty() || workInfos.all { it.state.isFinished }) {
                val workRequest = PeriodicWorkRequestBuilder<CheckServiceWorker>(24,
                    TimeUnit.HOURS)
                    .build()

                workManager.enqueueUniquePeriodicWork(
                    "CheckServiceWork",
                    ExistingPeriodicWorkPolicy.UPDATE,
                    workRequest
                )
            }
        }
    }

    private fun checkAndShowReviewDialog() {
        var count = preferencesHelper.getReviewDialogCount()
        // Starting from a stored 0, ten calls raise the count to 10, the eleventh shows the review
        // flow and resets it, so the review comes every eleventh initObj.
        if (count == 10) {
            // Trigger the in-app review flow
            triggerInAppReview(this)
            preferencesHelper.setReviewDialogCount(0)
        } else {
            count++
            preferencesHelper.setReviewDialogCount(count)
        }
    }


    private fun triggerInAppReview(context: Context) {
        val manager = ReviewManagerFactory.create(context)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // We got the ReviewInfo object, display the in-app review UI
                val reviewInfo = task.result
                // The cast works because the only caller passes this activity.
                val flow = manager.launchReviewFlow(context as Activity, reviewInfo)
                flow.addOnCompleteListener {
                    showToasty(
                        this,
                        "triggerInAppReview Done",
                        "1"
                    )
                }
            } else {
                // There was some problem, show the error code.
                val reviewErrorCode = (task.exception as? ReviewException)?.errorCode
                showToasty(this, "triggerInAppReview : $reviewErrorCode", "2")
            }
        }
    }

}
