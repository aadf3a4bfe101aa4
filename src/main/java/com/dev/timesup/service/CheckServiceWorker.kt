package com.dev.timesup.service

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.dev.timesup.utils.isMyServiceRunning

/**
 * Scheduled daily by HomeActivity as the unique work "CheckServiceWork": starts CheckServices
 * again in the foreground when it is not running.
 */
class CheckServiceWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        if (!applicationContext.isMyServiceRunning(CheckServices::class.java)) {
            ContextCompat.startForegroundService(
                applicationContext,
                Intent(applicationContext, CheckServices::class.java)
            )
        }
        return Result.success()
    }
}
