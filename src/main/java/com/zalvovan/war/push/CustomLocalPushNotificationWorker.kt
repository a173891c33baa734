/*
 * Turns a scheduled WorkManager job into a local notification. doWork reads the job's input Data
 * into a PushNotificationPayload, then hands it to localNotification. localNotification builds the
 * notification with PushNotificationHelper, attaches a tap action from getIntent and makes sure
 * the "default" channel exists. If ActivityAliveChecker reports ACTIVE, it only sends the message
 * text as a TOAST command through CustomUnityProtocol; otherwise it posts the notification and a
 * group summary. getIntent picks either the app's launch intent or a view intent for the payload
 * URL, and getExtrasBundle copies the extras map into that intent.
 */
package com.zalvovan.war.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log

import androidx.core.app.NotificationManagerCompat
import androidx.work.WorkerParameters

import com.belrarix.pushnotification.LocalPushNotification
import com.belrarix.pushnotification.PushNotificationPayload
import com.belrarix.pushnotification.impl.PushNotificationHelper
import com.belrarix.pushnotification.local.AbstractLocalNotificationWorker
import com.zalvovan.war.util.ActivityAliveChecker
import com.zalvovan.war.util.CustomUnityProtocol

import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

class CustomLocalPushNotificationWorker(context: Context, workerParams: WorkerParameters): AbstractLocalNotificationWorker(context, workerParams) {
    companion object {
        const val TAG = "NMLocalNotificationWork"
    }

    /**
     * Every return path reports success, so WorkManager never retries this job, even when the
     * notification is skipped.
     */
    override fun doWork(): Result {
        PushNotificationHelper.createDefaultChannel(applicationContext)

        // The job is skipped only when both hold: the app is in the foreground and foreground
        // local notifications are switched off.
        val isForeground = isForeground(applicationContext)
        val isEnabledForegroundPush = LocalPushNotification.enabledForegroundLocalNotification(applicationContext)

        // Check if the app should send a notification only in the background.
        if (isForeground && !isEnabledForegroundPush) {
            Log.d(TAG, "Foreground Local Notification Disabled")
            return Result.success()
        }

        val payload = PushNotificationPayload().apply {
            // Missing IDs fall back to defaults, so every job without a notificationID posts under
            // ID 0 and replaces the previous one.
            notificationID = inputData.getInt("notificationID", 0)
            groupID = inputData.getInt("groupID", PushNotificationPayload.LOCAL_GROUP_ID)
            groupKey = inputData.getString("groupKey") ?: "Local"

            // A missing or blank title, for example "  ", falls back to the app's label as shown
            // in the launcher.
            title = inputData.getString("title")?.let {
                if (it.isNotBlank()) it else null
            } ?: applicationContext.applicationInfo.loadLabel(applicationContext.packageManager).toString()

            message = inputData.getString("alert") ?: ""

            // The type is kept in a local value so the when below branches on what was read from
            // the input.
            val type = inputData.getInt("type", PushNotificationPayload.TYPE_DEFAULT)
            this.type = type

            // special data
            executeUrl = inputData.getString("url") ?: ""

            // types 1 and 2 carry an image url, type 10 carries an expanded title and message
            when (type) {
                PushNotificationPayload.TYPE_IMAGE, PushNotificationPayload.TYPE_ANIMATION -> {
                    fileUrl = inputData.getString("fileUrl") ?: ""
                    if (fileUrl.isNotBlank()) {
                        // Image and animation types load their picture at 1000 by 400; a blank
                        // fileUrl leaves imageBitmap unset.
                        imageBitmap = loadBitmap(fileUrl, 1000, 400)
                    }
                }

                PushNotificationPayload.TYPE_EXPANDED -> {
                    // Fallbacks chain: a blank big-title uses the title resolved above, which may
                    // itself already be the app label.
                    bigTitle = inputData.getString("big-title")?.let {
                        if (it.isNotBlank()) it else null
                    } ?: title

                    bigMessage = inputData.getString("big-alert")?.let {
                        if (it.isNotBlank()) it else null
                    } ?: message
                }
            }

            // large icon
            largeIconUrl = inputData.getString("large-icon") ?: ""
            // The large icon is loaded at 256 by 256 only when a URL was given.
            if (largeIconUrl.isNotBlank()) {
                largeIconBitmap = loadBitmap(largeIconUrl, 256, 256)
            }

            // extras
            // keys listed in 'extraKeys' carry an 'extras_' prefix to distinguish them from
            // other keys; the prefix is removed and the values are not always strings.
            inputData.getStringArray("extraKeys")?.let { keys ->
                val map = inputData.keyValueMap
                val kvs = HashMap<String, Any>()
                for (key in keys) {
                    // replace strips every occurrence, not just a leading one: "extras_id" becomes
                    // "id", and "a_extras_b" becomes "a_b". Two keys that strip to the same name
                    // keep the later value.
                    val removedPrefixKey = key.replace("extras_", "")
                    // Keys listed in extraKeys but absent from the input Data are dropped
                    // silently.
                    map[key]?.let {
                        kvs[removedPrefixKey] = it
                    }
                }
                // extras is assigned only when extraKeys exists; otherwise the payload keeps its
                // default extras.
                extras = kvs
            }
        }
        Log.d(TAG, "doWork - PayLoad: $payload")

        localNotification(payload)

        return Result.success()
    }

    override fun localNotification(payload: PushNotificationPayload) {
        Log.d(TAG, "localNotification - payload: $payload")
        val style = PushNotificationHelper.makeNotificationStyle(payload)
        val builder = PushNotificationHelper.makeNotification(applicationContext, style, payload)

        // A null intent leaves the notification with no tap action.
        val intent = getIntent(payload)
        Log.d(TAG, "intent is $intent")
        if (intent != null) {
            // Android 12 and later require an explicit mutability flag on every PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // notificationID is used as the request code, so each notification gets its own
                // PendingIntent. Two notifications with the same ID share one, which
                // FLAG_UPDATE_CURRENT gives this payload's extras.
                builder.setContentIntent(PendingIntent.getActivity(applicationContext, payload.notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            } else {
                builder.setContentIntent(PendingIntent.getActivity(applicationContext, payload.notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT))
            }
        }

        Log.d(TAG, "localNotification - notify")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            if (notificationManager != null) {
                // The channel is created on every call. Android ignores the importance, light and
                // vibration settings when the "default" channel already exists, so changing them
                // here does not affect installed apps.
                val notificationChannel = NotificationChannel("default", "default", NotificationManager.IMPORTANCE_HIGH)
                notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                notificationChannel.lightColor = Color.GREEN
                notificationChannel.enableLights(true)
                notificationChannel.enableVibration(true)

                notificationManager.createNotificationChannel(notificationChannel)
            } else {
                Log.e(TAG, "notificationManager is null")
            }
        }

        // While the activity is ACTIVE nothing goes to the notification tray. The built
        // notification is discarded, and only the message text reaches the game.
        if (ActivityAliveChecker.getState() == ActivityAliveChecker.ACTIVE) {
            val keyToMessage = JSONObject()
            try {
                keyToMessage.put("message", payload.message)
                CustomUnityProtocol.getInstance().sendMessage(CustomUnityProtocol.COMMAND.TOAST, keyToMessage)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else {
            // Reusing a notificationID replaces the notification already shown under that ID.
            NotificationManagerCompat.from(applicationContext).notify(payload.notificationID, builder.build())

            Log.d(TAG, "localNotification - notify group")
            val groupNotification = PushNotificationHelper.makeGroupNotification(applicationContext, payload)
            // The group summary is posted under groupID, so groupID must not collide with any
            // notificationID; otherwise one notification replaces the other. The default is
            // LOCAL_GROUP_ID.
            NotificationManagerCompat.from(applicationContext).notify(payload.groupID, groupNotification.build())
        }
    }

    /**
     * A blank executeUrl opens the app itself; any other value opens that URL. Both paths copy the
     * payload extras into the intent.
     */
    override fun getIntent(payload: PushNotificationPayload): Intent? {
        Log.d(TAG, "NMLocalNotificationWorker.getIntent" + applicationContext.packageName)
        return if (payload.executeUrl.isBlank()) {
            val packageManager = applicationContext.packageManager
            // Returns null when the package has no launcher activity.
            val intent = packageManager.getLaunchIntentForPackage(applicationContext.packageName)
                ?: return null

            // reusing the instance of activity located in the top of stack.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP

            // add extras for game
            payload.extras?.let {
                intent.putExtras(getExtrasBundle(it))
            }

            intent
        } else {
            // The URL is parsed as is; its scheme decides which app can handle it.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(payload.executeUrl))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            // add extras for game
            payload.extras?.let {
                intent.putExtras(getExtrasBundle(it))
            }
            // When no activity can handle the URL, the method returns null rather than falling
            // back to the launch intent, so the notification has no tap action.
            if (intent.resolveActivity(applicationContext.packageManager) == null) {
                return null
            }
            intent
        }
    }

    /**
     * Values are matched in the order shown, so a value that is both Parcelable and Serializable
     * is stored as Parcelable. Arrays that come from WorkManager Data, such as a String array, are
     * Serializable and take the putSerializable branch.
     */
    private fun getExtrasBundle(extras: Map<String, Any?>): Bundle {
        val bundle = Bundle()
        for ((key, value) in extras) {
            when (value) {
                is String -> bundle.putString(key, value)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Float -> bundle.putFloat(key, value)
                is Double -> bundle.putDouble(key, value)
                is Boolean -> bundle.putBoolean(key, value)
                is Parcelable -> bundle.putParcelable(key, value)
                is Serializable -> bundle.putSerializable(key, value)
                else -> bundle.putString(key, value as String)
            }
        }
        return bundle
    }
}
