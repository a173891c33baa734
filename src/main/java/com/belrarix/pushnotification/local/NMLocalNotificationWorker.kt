/*
 * Posts the base worker's payload as a system notification followed by a group summary.
 * localNotification builds the style and notification through PushNotificationHelper and attaches
 * a tap PendingIntent when getIntent returns one. It posts nothing unless POST_NOTIFICATIONS is
 * granted. getIntent opens the app's launcher activity when executeUrl is blank, and otherwise an
 * ACTION_VIEW for that URL. Either intent carries the payload extras converted by getExtrasBundle.
 */
package com.belrarix.pushnotification.local

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.WorkerParameters
import com.belrarix.pushnotification.PushNotificationPayload
import com.belrarix.pushnotification.impl.PushNotificationHelper
import java.io.Serializable

open class NMLocalNotificationWorker(context: Context, workerParams: WorkerParameters) : AbstractLocalNotificationWorker(context, workerParams) {

    companion object{
        const val TAG = "NMLocalNotificationWork"
    }

    override fun localNotification(payload:PushNotificationPayload) {
        Log.d(TAG, "localNotification - payload: $payload")
        val style = PushNotificationHelper.makeNotificationStyle(payload)
        val notification = PushNotificationHelper.makeNotification(applicationContext, style, payload)
        getIntent(payload).let {
            Log.d(TAG, "intent is $it")
            if (it != null) {
                // Using notificationID as the request code keeps each notification's PendingIntent
                // separate. FLAG_UPDATE_CURRENT replaces the extras when the same ID is reused;
                // Android 12 requires FLAG_IMMUTABLE or FLAG_MUTABLE.
                val pendingIntent = PendingIntent.getActivity(applicationContext,payload.notificationID, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                notification.setContentIntent(pendingIntent)
            }
        }
        Log.d(TAG, "localNotification - notify")
        // Without the permission, neither the item nor the group summary is posted, yet doWork
        // still reports success.
        if (ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        with(NotificationManagerCompat.from(applicationContext)) {
            // Posting again with the same notificationID replaces the earlier notification that
            // has that ID.
            notify(payload.notificationID, notification.build())
        }

        // Group을 내림.
        Log.d(TAG, "localNotification - notify group")
        val groupNotification = PushNotificationHelper.makeGroupNotification(applicationContext, payload)
        with(NotificationManagerCompat.from(applicationContext)) {
            // The summary uses groupID as its notification ID, so each later payload in the same
            // group replaces one summary. A groupID equal to some notificationID would make the
            // two replace each other.
            notify(payload.groupID, groupNotification.build())
        }
    }


    override fun getIntent(payload: PushNotificationPayload) : Intent? {
        Log.d(TAG, "NMLocalNotificationWorker.getIntent" + applicationContext.packageName)
        if(payload.executeUrl.isBlank()){
            // If the package has no launcher activity, null is returned and the notification has
            // no tap action.
            val intent = applicationContext.packageManager.getLaunchIntentForPackage(applicationContext.packageName) ?: return null

            // SINGLE_TOP delivers the intent to an existing top instance of the activity instead
            // of stacking a new one.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            payload.extras?.let {
                intent.putExtras(getExtrasBundle(it))
            }
            return intent
        }else{
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(payload.executeUrl))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            payload.extras?.let {
                intent.putExtras(getExtrasBundle(it))
            }
            // If no installed activity can handle the URL, null is returned, so the notification
            // is posted without a content intent.
            return if(intent.resolveActivity(applicationContext.packageManager) == null) null else intent
        }
    }


    /**
     * Picks the Bundle setter from each value's runtime type. String is checked before
     * Serializable so strings stay strings. Parcelable is checked before Serializable so an object
     * implementing both is stored as Parcelable. Array values from the input data fall into the
     * Serializable branch.
     */
    private fun getExtrasBundle(map: Map<String, Any>): Bundle {
        val bundle = Bundle()
        for ((key, value) in map) {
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
