/*
 * Builds a PushNotificationPayload from a WorkManager job's input data and passes it to a
 * subclass's localNotification. doWork first ensures the default channel exists. It then ends
 * early if the app process is in the foreground and the data manager reports foreground local
 * notifications as disabled. Image types and large icons are decoded from local files and
 * downsampled through loadBitmap and calculateInSampleSize. Keys named in extraKeys become payload
 * extras. Subclasses decide how the notification is posted and what a tap opens.
 */
package com.belrarix.pushnotification.local

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Process
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.belrarix.pushnotification.PushNotificationPayload
import com.belrarix.pushnotification.impl.PushNotificationDataManager
import com.belrarix.pushnotification.impl.PushNotificationHelper

abstract class AbstractLocalNotificationWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    companion object{
        private const val TAG = "LocalNotificationWorker"
    }

    override fun doWork(): Result {

        PushNotificationHelper.createDefaultChannel(applicationContext)

        val isForegroundState = isForeground(applicationContext)
        val dataManager = PushNotificationDataManager(applicationContext)
        val enabledForegroundLocalNotification = dataManager.enabledForegroundLocalNotification()
        // Returning success rather than failure marks the skipped job as done, so WorkManager does
        // not retry it.
        if (isForegroundState && !enabledForegroundLocalNotification) {
            Log.d(TAG, "Foreground Local Notification Disabled")
            return Result.success()
        }

        val message = PushNotificationPayload()

        message.notificationID = inputData.getInt("notificationID", 0)
        message.groupID = inputData.getInt("groupID", PushNotificationPayload.LOCAL_GROUP_ID)
        message.groupKey = inputData.getString("groupKey") ?: "Local"
        // A missing or blank title falls back to the app's label from the package manager, so a
        // notification always has a title.
        message.title = inputData.getString("title").let { if (it.isNullOrBlank()) applicationContext.applicationInfo.loadLabel(applicationContext.packageManager).toString() else it }
        message.message = inputData.getString("alert") ?: ""

        message.type = inputData.getInt("type", PushNotificationPayload.TYPE_DEFAULT)
        message.executeUrl = inputData.getString("url") ?: ""
        when (message.type) {
            PushNotificationPayload.TYPE_IMAGE, PushNotificationPayload.TYPE_ANIMATION -> {
                // 1, 2 : 이미지 첨부형
                message.fileUrl = inputData.getString("fileUrl") ?: ""
                if(message.fileUrl.isNotBlank()){
                    // The URL is handed to BitmapFactory.decodeFile, so it must be a local file
                    // path; if it cannot be decoded the bitmap stays null.
                    message.imageBitmap = loadBitmap(message.fileUrl, 1000, 400)
                }
            }
            PushNotificationPayload.TYPE_EXPANDED -> {
                // 10 : 빅텍스트형
                message.bigTitle = inputData.getString("big-title").let { if (it.isNullOrBlank()) message.title else it }
                message.bigMessage = inputData.getString("big-alert").let { if (it.isNullOrBlank()) message.message else it }
            }

        }
        // The large icon is read for every type and targeted at 256x256.
        message.largeIconUrl = inputData.getString("large-icon") ?: ""
        if(message.largeIconUrl.isNotBlank()){
            message.largeIconBitmap = loadBitmap(message.largeIconUrl, 256, 256)
        }

        val keys = inputData.getStringArray("extraKeys")
        if (keys != null) {
            val extras = HashMap<String, Any>()
            val map: Map<String, Any?> = inputData.keyValueMap
            for (key in keys) {
                // replace strips every occurrence of "extras_", not only a leading one; for
                // example "extras_id" becomes "id".
                val realKey = key.replace("extras_", "")
                // Keys listed in extraKeys but absent from the input data are skipped rather than
                // stored as null.
                if (map[key] != null) extras[realKey] = map[key]!!
            }
            message.extras = extras
        }
        Log.d(TAG, "doWork - PayLoad: $message")
        localNotification(message)

        return Result.success()
    }

    protected open fun isForeground(context: Context): Boolean {
        val myPid = Process.myPid()
        // runningAppProcesses may be null, in which case the process is treated as not in the
        // foreground.
        val runningAppProcesses = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
        runningAppProcesses?.forEach { runningAppProcess ->
            if (runningAppProcess.pid == myPid) {
                // This return leaves isForeground directly from the inline lambda. Only
                // IMPORTANCE_FOREGROUND counts, so a merely visible process is treated as
                // background.
                return runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            }
        }
        return false
    }

    protected open fun loadBitmap(imagePath: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        Log.d(TAG, "loadBitmap - imagePath: $imagePath")
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // With inJustDecodeBounds set, this pass only fills outWidth and outHeight without
        // allocating pixels; its return value is ignored.
        BitmapFactory.decodeFile(imagePath, options)

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(imagePath, options)
    }

    /**
     * Finds the largest power of two that keeps both halved dimensions at or above the request.
     * For example, 4000x1600 with a 1000x400 request gives halves of 2000x800: 1 passes, 2 passes
     * (1000>=1000, 400>=400), 4 fails, so the result is 4 and the decoded size is 1000x400. An
     * image already within the request keeps 1.
     */
    protected open fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            while (halfHeight / inSampleSize >= reqHeight &&
                halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * Called as the last step of doWork with the fully built payload.
     */
    abstract fun localNotification(payload: PushNotificationPayload)
    abstract fun getIntent(payload: PushNotificationPayload): Intent?
}
