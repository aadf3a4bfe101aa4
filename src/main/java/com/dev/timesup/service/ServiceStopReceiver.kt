/*
 * Listens for the "com.timesup.MY_SERVICE_STOPPED" broadcast, writes a debug log entry and posts a
 * "Service Stopped" notification. sendNotification registers the "service_status" channel before
 * building each notification, so posting never depends on a channel made elsewhere. logToFile
 * appends one text line per call to a file in the app's external files directory.
 */
package com.dev.timesup.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.dev.timesup.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ServiceStopReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action reaching this receiver is ignored, with no log entry and no
        // notification.
        if (intent.action == "com.timesup.MY_SERVICE_STOPPED") {
            Log.d("ServiceStopReceiver", "Service has stopped")
            sendNotification(context, "Service Stopped", "The service has stopped.")
        }
    }

    private fun sendNotification(context: Context, title: String, message: String) {
        val notificationManager = NotificationManagerCompat.from(context)
        // On Android 8 and later nothing is shown without the "service_status" channel.
        notificationManager.createNotificationChannel(
            NotificationChannelCompat.Builder("service_status", NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName("Service status").build()
        )
        val notificationBuilder = NotificationCompat.Builder(context, "service_status")
            .setContentTitle(title)
            .setContentText(message)
            .setSmallIcon(R.mipmap.ic_launcher)

        // The id is always 1, so a new stop notification replaces the one already showing instead
        // of stacking a second entry.
        notificationManager.notify(1, notificationBuilder.build())
    }

    private fun logToFile(context: Context, logMessage: String) {
        val logFile = File(context.getExternalFilesDir(null), "service_log.txt")
        try {
            // Opening with append set to true adds each message after the existing contents
            // instead of overwriting the file.
            val fos = FileOutputStream(logFile, true) // Append mode
            fos.write(("$logMessage\n").toByteArray())
            fos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
