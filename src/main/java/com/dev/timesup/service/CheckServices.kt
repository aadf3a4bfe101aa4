/*
 * Keeps a foreground service polling, about once a second, which app is in front, and acts on apps
 * in the stored block list: it shows a dialog, shows a blocked screen, or adds spent time once an
 * app's allowed minutes have run out. A coroutine copies each emission of the DAO's block-list
 * flow into blockListFlow, and each check reads the latest value from there. onStartCommand goes
 * foreground, finds the home launcher's package and starts the repeating updateTask on the main
 * looper. onDestroy stops that task and the collector, then broadcasts a stop intent. Bound
 * clients reach the instance through CheckServicesBinder.
 */
package com.dev.timesup.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.icu.util.Calendar
import android.media.AudioAttributes
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.dev.timesup.R
import com.dev.timesup.database.BlockList
import com.dev.timesup.database.BlockListDao
import com.dev.timesup.database.TimesUpDatabase
import com.dev.timesup.ui.block.BlockedActivity
import com.dev.timesup.ui.dialog.DialogViewActivity
import com.dev.timesup.ui.home.HomeActivity
import com.dev.timesup.utils.BlockUtils
import com.dev.timesup.utils.differenceInMinutes
import com.dev.timesup.utils.toCalendar
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch

class CheckServices : Service() {
    companion object {
        /**
         * Only sendNotification uses this channel. The foreground notification uses a channel
         * whose id is built from the app name.
         */
        private const val GENERAL_CHANNEL_ID = "10001"
        /**
         * Repeated starts post under the same id, so the ongoing notification is replaced rather
         * than duplicated.
         */
        private const val NOTIFICATION_ID = 102
    }

    private lateinit var blockListDao: BlockListDao
    /**
     * Sorted snapshot of currentBlockList. checkApps and checkRunning each reassign it, so both
     * work from the latest collected list.
     */
    private var blockList: List<BlockList> = emptyList()
    private val binder = CheckServicesBinder()
    /**
     * Empty when no home activity resolves. checkApps treats the launcher in front the same as no
     * app in front.
     */
    private var launcherName = ""
    /**
     * Starts empty. Until the DAO emits, checks find no block data, so no app is blocked and no
     * time is recorded.
     */
    val blockListFlow = MutableStateFlow<List<BlockList>>(listOf())

    private val currentBlockList: List<BlockList> get() = blockListFlow.value
    override fun onCreate() {
        super.onCreate()
        // Must be set before updateBlockList, because the collector reads blockListDao and
        // lateinit would throw if it were unset.
        blockListDao = TimesUpDatabase.getInstance(applicationContext).blockListDao()
        updateBlockList()
    }

    private var blockListJob: Job? = null

    /**
     * Each call cancels the previous collector and launches a new one, which writes into
     * blockListFlow until the next call or onDestroy.
     */
    fun updateBlockList() {
        blockListJob?.cancel()
        // Each call creates a fresh scope. Only the returned Job is kept, so cancelling it is what
        // stops the collector.
        blockListJob = CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            // After an error, catch logs it and the flow completes. blockListFlow then keeps its
            // last list until updateBlockList runs again.
            blockListDao.getBlockList()
                .catch { e -> Log.e("CheckServices", "Flow cancelled: $e") }
                .collect { list ->
                    blockListFlow.value = list
                }
        }
    }
    /**
     * Main-looper handler, so checkApps, the DAO calls it makes and its startActivity calls all
     * run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val updateTask: Runnable = object : Runnable {
        override fun run() {
            checkApps()
            // The repost happens only after checkApps returns, so each gap is one second plus the
            // check's own run time.
            handler.postDelayed(this, 1000)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // A sticky restart delivers a null intent; the service goes foreground and polls all the
        // same.
        startForegroundService()
        val pm = packageManager
        val i = Intent(Intent.ACTION_MAIN)
        i.addCategory(Intent.CATEGORY_HOME)
        // MATCH_DEFAULT_ONLY returns the activity a plain HOME intent would open, which is the
        // user's chosen launcher when one is set.
        val resolveInfo = pm.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY)
        launcherName = resolveInfo?.activityInfo?.packageName ?: ""

        // The first check runs after one second. From then on updateTask reposts itself every 1000
        // ms until onDestroy removes it; a later start replaces the chain instead of adding one.
        handler.removeCallbacks(updateTask)
        handler.postDelayed(updateTask, 1000)
        // START_STICKY lets the system recreate the service after it is killed.
        return START_STICKY
    }

    /**
     * Clients cast the returned binder to CheckServicesBinder and call getService to reach
     * blockListFlow or updateBlockList.
     */
    override fun onBind(intent: Intent?): CheckServicesBinder {
        Log.e("TAG", "Service Bind")
        return binder
    }

    override fun onUnbind(intent: Intent): Boolean {
        Log.e("TAG", "Service Unbind")
        // Returning true makes the system call onRebind, rather than onBind, for clients that bind
        // after all earlier ones have unbound.
        return true

    }

    override fun onRebind(intent: Intent) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Polling stops first so that no further tick runs against a cancelled collector.
        handler.removeCallbacks(updateTask)
        blockListJob?.cancel()
        // Explicit: from Android 8 on, the manifest's receiver gets no implicit broadcast.
        val broadcastIntent = Intent("com.timesup.MY_SERVICE_STOPPED").setPackage(packageName)
        sendBroadcast(broadcastIntent)
    }


    /**
     * Private and takes no arguments, so it does not clash with
     * Context.startForegroundService(Intent).
     */
    private fun startForegroundService() {
        val notificationChannelId: String = createNotificationChannel()
        val notification: Notification = NotificationCompat.Builder(this, notificationChannelId)
            .setContentTitle(getString(R.string.app_name))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(Notification.CATEGORY_SERVICE)
            .setOngoing(true)
            .setColor(ContextCompat.getColor(applicationContext, R.color.black))
            .setSmallIcon(R.drawable.img_transparent)
            .setColorized(false)
            .build()
        startForeground(NOTIFICATION_ID, notification)
    }

    /**
     * Below Android O no channel is created, but the same id is still returned and
     * NotificationCompat ignores it there. Creating a channel that already exists does not
     * duplicate it.
     */
    private fun createNotificationChannel(): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                applicationContext.resources.getString(R.string.app_name) + " ChannelId",
                applicationContext.resources.getString(R.string.app_name) + " Channel",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            val service = getSystemService(NotificationManager::class.java)
            service.createNotificationChannel(channel)
        }
        // Must match the id built at 151, or the notification would name a channel that does not
        // exist.
        return applicationContext.resources.getString(R.string.app_name) + " ChannelId"
    }

    inner class CheckServicesBinder : Binder() {
        fun getService() = this@CheckServices
    }


    /**
     * Writes the status change for this package, then restarts the block-list collector so
     * blockListFlow picks up the new row.
     */
    private fun removeTime(mData: BlockList) {
        blockListDao.updateAppStatus(
            true,
            mData.packageId,
            ""
        )
        updateBlockList()
    }

    private fun callFindAndUpdateSpendTime(mData: BlockList) {
        val currentDate = Calendar.getInstance()
        currentDate.setTimeInMillis(currentDate.getTimeInMillis() + (1000 * 60))

        val spendTime = (if (mData.spendTime.isEmpty()) "0" else mData.spendTime).toDouble() + mData.time.toDouble()


        // No locale is given, so the default locale and time zone apply. strDate is now, and
        // strNewDate is one minute later.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val strDate = format.format(Date())

        val strNewDate = format.format(currentDate.getTime())
        blockListDao.updateSpendTime(
            String.format("%.0f", spendTime),
            strDate,
            strNewDate,
            mData.packageId
        )
        // After the new total is saved, removeTime updates the status and refreshes the list.
        removeTime(mData)
    }

    fun checkApps() {

        blockList =currentBlockList.sortedBy { it.name }

        val c = Calendar.getInstance()
        c.time = Date()
        val hours = c[Calendar.HOUR_OF_DAY]
        val minutes = c[Calendar.MINUTE]
        // Reset the spent time at midnight
        if (hours == 0 && minutes == 0) {
            blockListDao.removeSpendTime("")
        }

        var packageId = getCurrentRunningPackageName()
        // An empty result or the launcher means no tracked app is in front, and the else branch
        // accounts time instead.
        if(packageId.isNotEmpty() && packageId != launcherName) {

            val blockData = blockList.firstOrNull { it.packageId == packageId }

            if(blockData != null) {

                // A non-empty lastMinimizeDateTime marks a recent minimize. While under one minute
                // has passed, the dialog is shown again on each tick. After that, the regular
                // check runs.
                if(blockData.lastMinimizeDateTime.isNotEmpty()) {
                    val earlierDate: Calendar =
                        blockData.lastMinimizeDateTime.toCalendar()
                    val currentDate = Calendar.getInstance()
                    val minuteCount: Int = currentDate.differenceInMinutes(earlierDate)
                    if (minuteCount >= 1) {
                        // Passes two empty strings to updateMinimizeTime for this package before
                        // the regular check.
                        blockListDao.updateMinimizeTime("","", blockData.packageId)
                        checkRunning(packageId)
                    } else {
                        val intent = Intent(applicationContext, DialogViewActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        intent.putExtra("packageId", packageId)
                        startActivity(intent)
                    }
                } else {
                    checkRunning(packageId)
                }

            } else {
                // checkRunning re-reads the latest list, so a package absent there just returns.
                checkRunning(packageId)
            }
        } else {
            // Only disabled entries with a time limit are considered here.
            val userUsedAppList = blockList.filter { it.isDisable && it.time.isNotEmpty() }

            if (userUsedAppList.isNotEmpty()) {
                for (blockData in userUsedAppList) {
                    // Integer division turns time into whole minutes: "300" gives 5 and "90" gives
                    // 1. toInt throws on any non-integer string.
                    val min: Int = blockData.time.toInt() / 60
                    val earlierDate: Calendar = blockData.updateTime.toCalendar()
                    val currentDate = Calendar.getInstance()
                    val minuteCount: Int = currentDate.differenceInMinutes(earlierDate)

                    if (minuteCount >= min) {
                        callFindAndUpdateSpendTime(blockData)
                    }
                }
            }
        }
    }


    /**
     * Acts only on disabled entries. With a limit, it blocks once the limit has passed. Without a
     * limit, it opens the dialog for that package.
     */
    private fun checkRunning(packageId: String) {

        blockList = currentBlockList.sortedBy { it.name  }
        val blockData: BlockList = blockList.firstOrNull{ it.packageId == packageId } ?: return

        if (blockData.isDisable) {
            if (blockData.time.isNotEmpty()) {
                val min: Int = blockData.time.toInt() / 60
                val earlierDate: Calendar = blockData.updateTime.toCalendar()
                val currentDate = Calendar.getInstance()

                val minuteCount: Int = currentDate.differenceInMinutes(earlierDate)
                // A time under 60, such as "0" or "30", gives min 0, so the block fires on the
                // first check.
                if (minuteCount >= min) {
                    val intent = Intent(applicationContext, BlockedActivity::class.java)
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    startActivity(intent)
                    // The blocked screen is launched first. The spent time and status are written
                    // right after, and startActivity does not wait for the screen to appear.
                    callFindAndUpdateSpendTime(blockData)
                }

            } else {
                val intent = Intent(applicationContext, DialogViewActivity::class.java)
                // SINGLE_TOP keeps a dialog already on top from being stacked again on each
                // one-second tick.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.putExtra("packageId", packageId)
                startActivity(intent)
            }
        }
    }


    private fun getCurrentRunningPackageName(): String {


        // Queries usage from the start of today to one day later.
        val usageMap = BlockUtils().getTimeSpent(this, null, getBeginTime(), getEndTime())
        if (usageMap != null) {
            // The foreground app is stored under a key prefixed with "current"
            val currentPackage = usageMap.keys.firstOrNull { it.startsWith("current") }
            if (currentPackage != null) {
                // Only the first "current" is removed, and that is the prefix:
                // "currentcom.example.app" becomes "com.example.app".
                return currentPackage.replaceFirst(Regex("current"), "")
            }
        }

        return ""
    }


    private fun getBeginTime(): Long {
        // Milliseconds are not cleared, so at 14:23:45.678 this returns today at 00:00:00.678.
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = 0 // set the hour to 12am
        calendar[Calendar.MINUTE] = 0 // set the minute to 00
        calendar[Calendar.SECOND] = 0 // set the second to 00

        return calendar.timeInMillis // return the start of the day in milliseconds
    }
    private fun getEndTime(): Long {
        return getBeginTime() + BlockUtils().DAY_IN_MILLIS // add the duration of a day to the start of a day to get the end of the day
    }


    /**
     * Appends one line to service_log.txt in the public Downloads folder. An IOException is
     * printed and otherwise ignored.
     */
    private fun logToFile(logMessage: String) {
        val logDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val logFile = File(logDir, "service_log.txt")

        try {
            val fileOutputStream = FileOutputStream(logFile, true)
            fileOutputStream.write((logMessage + "\n").toByteArray())
            fileOutputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }


    private fun sendNotification(context: Context, message: String, pushTitle:String) {
        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Clears the app's previously shown notifications before posting the new one.
        mNotificationManager.cancelAll()

        val intent = Intent(context, HomeActivity::class.java)
        intent.putExtra("push_type", "block")
        val pendingIntent =
            PendingIntent.getActivity(context, 0, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_ONE_SHOT)
        val defaultSoundUri: Uri = Settings.System.DEFAULT_NOTIFICATION_URI

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val audioAttributes: AudioAttributes = AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ALARM).build()
            val channel = NotificationChannel(GENERAL_CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
            channel.setShowBadge(false)
            // Sound and importance are fixed once the channel first exists, so later changes here
            // do not reach existing installs.
            channel.setSound(defaultSoundUri, audioAttributes)

            mNotificationManager.createNotificationChannel(channel)
        }

        val notificationBuilder = NotificationCompat.Builder(context, GENERAL_CHANNEL_ID)
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
        notificationBuilder.setContentTitle(pushTitle)
        notificationBuilder.setContentText(message)
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
        notificationBuilder.priority = NotificationCompat.PRIORITY_HIGH
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.bigText(message)
        notificationBuilder.setStyle(bigTextStyle)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setContentIntent(pendingIntent)
        notificationBuilder.setSound(defaultSoundUri)
        notificationBuilder.setColor(ContextCompat.getColor(context, R.color.white))

        // toInt keeps only the low 32 bits of the time, so the id can be negative. It differs
        // between calls made in different milliseconds.
        val notificationId = System.currentTimeMillis().toInt()

        mNotificationManager.notify(notificationId, notificationBuilder.build())
    }

}
