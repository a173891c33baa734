/*
 * Schedules local notifications as delayed one-time WorkManager jobs and cancels them again.
 * setLocalNotification validates its input, takes a new ID from PushNotificationHelper, and hands
 * off to setNotification. setNotification picks the worker class, turns the payload into
 * WorkManager Data through payloadToWorkData, and enqueues unique work named "NSP-Local-<id>" with
 * the tag "NSP-Local-Notification". The two cancel methods depend on exactly that name and tag.
 * The foreground display flag is only passed through to PushNotificationDataManager.
 */
package com.belrarix.pushnotification

import android.content.Context
import android.util.Log
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.belrarix.pushnotification.impl.PushNotificationDataManager
import com.belrarix.pushnotification.impl.PushNotificationHelper
import com.belrarix.pushnotification.local.NMLocalNotificationWorker
import com.belrarix.util.Utils
import java.util.concurrent.TimeUnit

object LocalPushNotification {

    private const val TAG = "LocalPushNotification"
    private const val KEY_LOCAL_NOTIFICATION_WORKER = "com.belrarix.pushnotification.Worker"

    /**
     * Shared state for every later schedule call. It starts as NMLocalNotificationWorker and is
     * replaced by setLocalNotificationWorker. setNotification also overwrites it whenever the
     * manifest meta-data names a worker, so the meta-data wins over the setter and its choice
     * stays for later calls.
     */
    private var workerClass: Class<out ListenableWorker> = NMLocalNotificationWorker::class.java

    /**
     * Set a Local Notification
     * @param seconds Set seconds to send.
     * @param groupID Set 0 or greater.
     * @param payload Set PushNotificationPayload.
     * @return Return notificationID if succeeded. Return negative value if failed.
     * If seconds <= 0, Return -1.
     * If groupID < 0, Return -2.
     * If the contents of the payload is empty, Return -4.
     */
    fun setLocalNotification(context: Context, seconds: Int, groupID: Int, payload: PushNotificationPayload): Int {

        Log.d(TAG, "setNotification - seconds: $seconds, groupID: $groupID, payload: $payload")

        if (seconds <= 0) {
            Log.d(TAG, "seconds must be greater than 0.")
            return -1
        }

        if (groupID < 0) {
            Log.d(TAG, "groupID must be equal to or greater than 0.")
            return -2
        }

        // Only the message is required; an empty title passes these checks.
        if (payload.message.isEmpty()) {
            Log.d(TAG, "payload.content is empty.")
            return -4
        }

        // An ID is requested only after every check has passed.
        val notificationID = PushNotificationHelper.nextNotificationId(context)
        setNotification(context, seconds, groupID, payload, notificationID)

        Log.d(TAG, "setNotification - notificationID: $notificationID")

        return notificationID
    }

    /**
     * Cancel a Notification
     * @param notificationID Cancel target notificationID
     * @return Return true if succeeded, Return false if failed.
     */
    fun cancelLocalNotification(context: Context, notificationID: Int): Boolean {

        Log.d(TAG, "cancelNotification - notificationID: $notificationID")

        // Non-positive IDs are rejected without calling WorkManager. A true result only means
        // cancellation was requested, not that matching work existed.
        if (notificationID <= 0) {
            Log.d(TAG, "notificationID must be greater than 0.")
            return false
        }

        // This name must match the unique work name built in setNotification.
        WorkManager.getInstance(context).cancelUniqueWork("NSP-Local-$notificationID")

        return true
    }

    /**
     * Cancel all Notifications
     * @return Return true if succeeded, Return false if failed.
     */
    fun cancelAllLocalNotifications(context: Context): Boolean {

        Log.d(TAG, "cancelAllNotification")

        // Cancels every request carrying the shared tag, whatever its group.
        WorkManager.getInstance(context).cancelAllWorkByTag("NSP-Local-Notification")

        return true
    }

    /**
     * Set whether the Notification when receiving in the foreground can be displayed.
     */
    fun setEnabledForegroundLocalNotification(context: Context, enable: Boolean) {
        Log.d(TAG, "setEnabledForegroundNotification - enable: $enable")
        PushNotificationDataManager(context).setEnabledForegroundLocalNotification(enable)
    }

    /**
     * Get that whether the Notification when receiving in the foreground can be displayed.
     */
    fun enabledForegroundLocalNotification(context: Context): Boolean {
        val enabled = PushNotificationDataManager(context).enabledForegroundLocalNotification()
        Log.d(TAG, "enabledForegroundNotification - enable: $enabled")
        return enabled
    }

    /**
     * Set custom worker.
     * You can also set from AndroidManifest.xml
     */
    fun setLocalNotificationWorker(workerClass: Class<out ListenableWorker>) {
        Log.d(TAG, "setNotificationWorker - workerClass: ${workerClass.name}")
        LocalPushNotification.workerClass = workerClass
    }

    private fun setNotification(context: Context, seconds: Int, groupID: Int, payload: PushNotificationPayload, notificationID: Int) {

        // Custom Worker
        val customWorker = Utils.getMetaDataString(context, KEY_LOCAL_NOTIFICATION_WORKER)
        // A missing or blank meta-data value keeps the current workerClass unchanged.
        if (!customWorker.isNullOrBlank()) {
            Log.d(TAG, "setNotification - customWorker: $customWorker")
            // If the named class cannot be found or is not a ListenableWorker, the built-in worker
            // is used instead. That also discards any class set earlier through
            // setLocalNotificationWorker.
            workerClass = try {
                Class.forName(customWorker).asSubclass(ListenableWorker::class.java)
            } catch (e: ClassCastException) {
                e.printStackTrace()
                NMLocalNotificationWorker::class.java
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
                NMLocalNotificationWorker::class.java
            }
        }

        // Moves local groups into their own numeric range; for example, groupID 5 becomes
        // 300000005. The group tag below keeps the raw groupID, while the Data carries the offset
        // value.
        val localGroupID = PushNotificationPayload.LOCAL_GROUP_ID + groupID

        val workRequest = OneTimeWorkRequest.Builder(workerClass)
                .setInputData(payloadToWorkData(notificationID, localGroupID, payload))
                .setInitialDelay(seconds.toLong(), TimeUnit.SECONDS)
                .addTag("NSP-Local-Notification")
                .addTag("NSP-Local-Group-$groupID")
                .build()

        // With APPEND, a new request under an existing name runs after the queued one instead of
        // replacing it.
        WorkManager.getInstance(context).enqueueUniqueWork("NSP-Local-$notificationID", ExistingWorkPolicy.APPEND, workRequest)
    }

    private fun payloadToWorkData(localNotificationID: Int, localGroupID: Int, payload: PushNotificationPayload): Data {
        return Data.Builder()
                .putInt(PushNotificationPayload.KEY_NOTIFICATION_ID, localNotificationID)
                .putInt(PushNotificationPayload.KEY_GROUP_ID, localGroupID)
                .putString(PushNotificationPayload.KEY_GROUP_KEY, "NSP-Local-$localGroupID")
                .putString(PushNotificationPayload.KEY_TITLE, payload.title)
                .putString(PushNotificationPayload.KEY_MESSAGE, payload.message)
                .putInt(PushNotificationPayload.KEY_TYPE, payload.type)
                .putString(PushNotificationPayload.KEY_EXECUTE_DATA_URL, payload.executeUrl)
                .putString(PushNotificationPayload.KEY_FILE_URL, payload.fileUrl)
                .putString(PushNotificationPayload.KEY_LARGE_ICON_URL, payload.largeIconUrl)
                .putString(PushNotificationPayload.KEY_BIG_TITLE, payload.bigTitle)
                .putString(PushNotificationPayload.KEY_BIG_MESSAGE, payload.bigMessage)
                .also {
                    // Each extras key gets a prefix, so "sound" is stored as "extras_sound". This
                    // keeps extras from colliding with the fixed payload keys.
                    val extras = payload.extras?.mapKeys { return@mapKeys "${PushNotificationPayload.KEY_EXTRAS_PREFIX}${it.key}" }
                    if (extras != null) {
                        // The list of prefixed keys is stored so a reader can find the extras
                        // again. Data.Builder.putAll throws IllegalArgumentException for value
                        // types that Data cannot hold.
                        it.putStringArray(PushNotificationPayload.KEY_EXTRAS_KEYS, extras.map { it.key }.toTypedArray())
                                .putAll(extras)
                    }
                }
                .build()
    }
}
