/*
 * Shows one of two non-cancelable dialogs over a transparent window for the package named in the
 * "packageId" intent extra, chosen from that package's stored BlockList record. A record with a
 * last minimize time gets a lockout countdown. Any other record gets a time-slot picker that saves
 * the chosen allowance. If CheckServices is already running, the activity binds to it so that,
 * after a record changes, the service's updateBlockList can be called. Continue, an expired or
 * finished countdown, and onPause end with finishAffinity, while Cancel opens BlockedActivity
 * instead.
 */
package com.dev.timesup.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.dev.timesup.R
import com.dev.timesup.base.BaseActivity
import com.dev.timesup.data.view_model.CommonViewModel
import com.dev.timesup.database.BlockList
import com.dev.timesup.databinding.ActivityDialogViewBinding
import com.dev.timesup.databinding.DialogLockoutBinding
import com.dev.timesup.databinding.DialogTimeBinding
import com.dev.timesup.model.TimeSlotModel
import com.dev.timesup.service.CheckServices
import com.dev.timesup.ui.block.BlockedActivity
import com.dev.timesup.ui.home.adapter.TimeSlotAdapter
import com.dev.timesup.utils.Constant
import com.dev.timesup.utils.commonDialog
import com.dev.timesup.utils.formatTime
import com.dev.timesup.utils.isMyServiceRunning
import com.dev.timesup.utils.setSafeOnClickListener
import com.google.android.gms.ads.AdRequest
import com.google.firebase.analytics.FirebaseAnalytics
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import org.koin.androidx.viewmodel.ext.android.viewModel

class DialogViewActivity : BaseActivity<ActivityDialogViewBinding>(),
    TimeSlotAdapter.TimeSlotListener {
    private val commonViewModel: CommonViewModel by viewModel()
    /**
     * Assigned inside both dialog blocks. onPause and onDestroy dismiss it, so they need a dialog
     * block to have run first, or the lateinit read throws.
     */
    private lateinit var currentDialog: Dialog
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    var currentPackageId: String = ""
    /**
     * This activity is both context and TimeSlotListener, so taps arrive in onTimeClick.
     */
    private val timeSlotAdapter = TimeSlotAdapter(this, this)
    /**
     * Held in seconds: a slot time of "15" minutes becomes 900. It stays 0 if no slot is selected
     * or tapped.
     */
    private var selectedTime = 0
    /**
     * True only between onServiceConnected and onServiceDisconnected. Every myService call checks
     * it first.
     */
    private var isBound = false
    /**
     * Records that bindService was called, so onDestroy unbinds even when the connection never
     * arrived.
     */
    private var isBindRequested = false
    private var countDownTimer: CountDownTimer? = null
    private lateinit var myService: CheckServices

    override fun getViewBinding(): ActivityDialogViewBinding =
        ActivityDialogViewBinding.inflate(layoutInflater)

    override fun initObj() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        window.setBackgroundDrawable(
            ContextCompat.getDrawable(
                this, R.drawable.transparent_drawable
            )
        )

        // Binds only to a service that is already running, so no service is started just for this
        // screen.
        if (isMyServiceRunning(CheckServices::class.java)) {
            val serviceIntent = Intent(this, CheckServices::class.java)
            bindService(serviceIntent, connection, BIND_AUTO_CREATE)
            isBindRequested = true
        }

        // A missing extra becomes the literal string "null" through toString, and that string is
        // then looked up.
        currentPackageId = intent.getStringExtra("packageId").toString()
        val data = commonViewModel.getBlockData(currentPackageId)
        checkCounter(data)
    }

    private fun checkCounter(
        data: BlockList
    ) {
        // Any text in lastMinimizeDateTime picks the lockout. updateMinimizeAndBlockList later
        // passes empty strings for that package's times.
        if (data.lastMinimizeDateTime.isNotEmpty()) {
            showLockoutDialog(data)
            setCountAnalytics("lockout_dialog")
        } else {
            showTimeDialog(data)
            setCountAnalytics("timer_dialog")
        }
    }

    private fun setCountAnalytics(type: String) {
        when (type) {
            "lockout_dialog" -> {
                // Counts are stored as strings. Empty counts as 0, so the first impression stores
                // "1". A non-numeric value would make toInt throw.
                val count: String = commonViewModel.getLockoutDialogCount().ifEmpty { "0" }
                commonViewModel.setLockoutDialogCount((count.toInt() + 1).toString())

                val params = Bundle()
                // Logs the count read back after the increment.
                params.putString("item_name", commonViewModel.getLockoutDialogCount())
                firebaseAnalytics.logEvent("lockout_dialogue_impression", params)
            }

            else -> {
                val count: String = commonViewModel.getTimeDialogCount().ifEmpty { "0" }
                commonViewModel.setTimeDialogCount((count.toInt() + 1).toString())

                val params = Bundle()
                params.putString("item_name", commonViewModel.getTimeDialogCount())
                firebaseAnalytics.logEvent("timer_dialogue_impression", params)
            }
        }
    }

    private fun showLockoutDialog(data: BlockList) {
        commonDialog(R.layout.dialog_time) {
            currentDialog = this
            this.window?.setBackgroundDrawable(
                ColorDrawable(Color.TRANSPARENT)
            )
            this.setCancelable(false)
            val dialogLockoutBinding = DialogLockoutBinding.inflate(this.layoutInflater)
            this.setContentView(dialogLockoutBinding.root)
            this.setCanceledOnTouchOutside(false)

            // Same pattern that continueBTN uses to write the block time, read back with the
            // default locale and time zone.
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val oldDate = format.parse(data.lastMinimizeDateTime)
            val oldCalendar = Calendar.getInstance()
            // With no parsed date the calendar keeps the current time, so the elapsed duration is
            // 0 and the countdown branch runs.
            if (oldDate != null)
                oldCalendar.time = oldDate

            // toMinutes truncates: 59 s since minimize gives 0 and shows the countdown, while 61 s
            // gives 1 and ends the lockout at once.
            val durationOfCounting = TimeUnit.MILLISECONDS.toMinutes(Calendar.getInstance().timeInMillis - oldCalendar.timeInMillis)

            if (durationOfCounting >= 1) {
                updateMinimizeAndBlockList(data.packageId)
                if (isBound)
                    myService.updateBlockList()
                finishAffinity()
            } else {
                val endDate = format.parse(data.counterEndTime)
                val endCalendar = Calendar.getInstance()
                if (endDate != null)
                    endCalendar.time = endDate

                // Truncated to whole seconds. An end time already past gives zero or less, and
                // CountDownTimer then calls onFinish right away on start.
                val secondsLeft = TimeUnit.MILLISECONDS.toSeconds(
                    endCalendar.timeInMillis - Calendar.getInstance().timeInMillis
                )

                countDownTimer = object : CountDownTimer(secondsLeft * 1000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Only minutes and seconds are shown, so whole hours drop out: 3 700 000
                        // ms shows as "01:40".
                        val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60
                        val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60
                        dialogLockoutBinding.counterTV.text = String.format("%02d:%02d", minutes, seconds)
                    }

                    // Same ending as the expired branch above: clear the times, notify the bound
                    // service, close the task.
                    override fun onFinish() {
                        dialogLockoutBinding.counterTV.text = "00:00"
                        updateMinimizeAndBlockList(data.packageId)
                        if (isBound)
                            myService.updateBlockList()
                        finishAffinity()
                    }
                }.start()

            }

            // Cancel saves nothing. It opens BlockedActivity as a new task, clearing any copy
            // above it.
            dialogLockoutBinding.cancelBTN.setSafeOnClickListener {
                this@commonDialog.dismiss()
                startActivity(
                    Intent(applicationContext, BlockedActivity::class.java).addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                )
            }

            dialogLockoutBinding.adView.loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * Both time values are passed as empty strings for the given package.
     */
    private fun updateMinimizeAndBlockList(packageId: String) {
        commonViewModel.updateMinimizeTime("", "", packageId)
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    private fun showTimeDialog(data: BlockList) {
        commonDialog(R.layout.dialog_time) {
            currentDialog = this
            this.window?.setBackgroundDrawable(
                ColorDrawable(Color.TRANSPARENT)
            )
            this.setCancelable(false)
            val dialogTimeBinding = DialogTimeBinding.inflate(this.layoutInflater)
            this.setContentView(dialogTimeBinding.root)
            this.setCanceledOnTouchOutside(false)

            dialogTimeBinding.adView.loadAd(AdRequest.Builder().build())
            // spendTime is a numeric string. Empty is read as 0 before formatTime.
            dialogTimeBinding.spendTimeTV.text =
                "Time spent today: ${formatTime(data.spendTime.ifEmpty { "0" }.toInt())}"

            // A fresh list is assigned each time. The first entry flagged isSelected seeds
            // selectedTime, so Continue works without a tap.
            timeSlotAdapter.timeList = Constant.Singleton.timeList()
            dialogTimeBinding.timeSlotRV.adapter = timeSlotAdapter
            val firstSelect = timeSlotAdapter.timeList.find { i -> i.isSelected }
            if (firstSelect != null)
                selectedTime = firstSelect.time.toInt() * 60

            dialogTimeBinding.continueBTN.setSafeOnClickListener {
                this@commonDialog.dismiss()
                val params = Bundle()
                // Logged in minutes: 900 s gives "15 Minutes".
                params.putString("item_name", "${selectedTime / 60} Minutes")
                firebaseAnalytics.logEvent("timer_picked_min", params)
                // Stores the allowance in seconds with the current time, in the pattern the
                // lockout branch parses.
                commonViewModel.updateBlock(
                    selectedTime.toString(),
                    currentPackageId,
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
                )
                // Called only after updateBlock, and skipped when the service is not bound.
                if (isBound)
                    myService.updateBlockList()
                finishAffinity()
            }

            dialogTimeBinding.cancelBTN.setSafeOnClickListener {
                this@commonDialog.dismiss()
                startActivity(
                    Intent(applicationContext, BlockedActivity::class.java).addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                )
            }
        }
    }

    override fun setUpObserver() {

    }

    override fun click() {}

    /**
     * Adapter callback. It converts the tapped slot's minutes to seconds, replacing the initial
     * selection.
     */
    override fun onTimeClick(position: Int, data: TimeSlotModel) {
        selectedTime = data.time.toInt() * 60
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // Assumes the returned binder is a CheckServicesBinder. Any other binder throws
            // ClassCastException.
            val binder = service as CheckServices.CheckServicesBinder
            myService = binder.getService()
            isBound = true
        }

        override fun onServiceDisconnected(name: ComponentName) {
            isBound = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer keeps onFinish from writing and finishing after the activity is
        // gone.
        currentDialog.dismiss()
        countDownTimer?.cancel()
        // unbindService releases every bindService call, connected or not.
        if (isBindRequested) {
            unbindService(connection)
            isBound = false
        }
    }

    /**
     * Leaving the screen closes the dialog and the task without saving any choice.
     */
    override fun onPause() {
        super.onPause()
        currentDialog.dismiss()
        finishAffinity()
    }

    /**
     * Left empty, so back presses do nothing here. The buttons and onPause are what leave this
     * screen.
     */
    override fun onBaseBackPressed() {

    }

}
