/*
 * Builds the parts of a push notification: a rolling notification id, the "default" channel, a
 * style chosen from the payload type, the per-message builder and a group summary builder. Both
 * builders post to the default channel id and set the payload's group key with
 * GROUP_ALERT_CHILDREN, so only the children alert. From API 26 they depend on the channel that
 * createDefaultChannel registers. Titles and messages pass through legacy HTML parsing, so payload
 * markup is rendered.
 */
package com.belrarix.pushnotification.impl

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.Log

import androidx.core.app.NotificationCompat

import com.belrarix.pushnotification.PushNotificationPayload
import com.belrarix.util.Utils

internal object PushNotificationHelper {
    private const val TAG = "PushNotificationHelper"
    private const val NOTIFICATION_ID_LIMIT = 200000000

    private const val NOTIFICATION_DEFAULT_CHANNEL_ID = "default"
    private const val NOTIFICATION_DEFAULT_CHANNEL_NAME = "Default channel"
    private const val NOTIFICATION_DEFAULT_CHANNEL_DESCRIPTION = "this is default channel."

    /**
     * Returns the stored id and saves the next one, wrapping once the limit is reached. A stored 5
     * returns 5 and saves 6. A stored 200000000 returns 1 and saves 2.
     */
    fun nextNotificationId(context: Context): Int {
        val dataManager = PushNotificationDataManager(context)
        var notificationId = dataManager.getNotificationID()

        notificationId = if (notificationId >= NOTIFICATION_ID_LIMIT) {
            dataManager.setNextNotificationID(2)
            1
        } else {
            dataManager.setNextNotificationID(notificationId + 1)
            notificationId
        }
        return notificationId
    }

    /**
     * Returns null when SDK_INT is not above O (so API 26 itself also gives null), when the
     * notification service is unavailable or when the channel doesn't exist. Otherwise it returns
     * true unless the channel's importance is IMPORTANCE_NONE.
     */
    fun areDefaultChannelEnabled(context: Context): Boolean? {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            val channel = (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)
                ?.getNotificationChannel(NOTIFICATION_DEFAULT_CHANNEL_ID) ?: return null

            return channel.importance != NotificationManager.IMPORTANCE_NONE
        }
        return null
    }

    fun createDefaultChannel(context: Context) {
        // Channels exist only from API 26, and below that this does nothing. Registering an
        // existing id again does not reset importance, lights or vibration, so those settings
        // apply only on first creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                NOTIFICATION_DEFAULT_CHANNEL_ID,
                NOTIFICATION_DEFAULT_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            ).also {
                it.description = NOTIFICATION_DEFAULT_CHANNEL_DESCRIPTION
                it.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                it.lightColor = Color.GREEN
                it.enableLights(true)
                it.enableVibration(true)
            }

            (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)
                ?.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * Image and animation types both use BigPictureStyle with title and message, leaving the
     * picture unset when no bitmap was given. The expanded type uses bigTitle and bigMessage, and
     * any other type falls back to BigTextStyle with title and message. bigLargeIcon(null) hides
     * the large icon while expanded.
     */
    fun makeNotificationStyle(payload: PushNotificationPayload): NotificationCompat.Style {
        when (payload.type) {
            PushNotificationPayload.TYPE_IMAGE -> { // 이미지
                return NotificationCompat.BigPictureStyle().also { style ->
                    payload.imageBitmap?.let {
                        Log.d(TAG, "imageBitmap")
                        style.bigPicture(it)
                    }
                    style.run {
                        bigLargeIcon(null)
                        setBigContentTitle(fromHtml(payload.title))
                        setSummaryText(fromHtml(payload.message))
                    }
                }
            }
            PushNotificationPayload.TYPE_EXPANDED -> { // 큰텍스트
                return NotificationCompat.BigTextStyle().also { style ->
                    style.bigText(fromHtml(payload.bigMessage))
                    style.setBigContentTitle(fromHtml(payload.bigTitle))
                }
            }
            PushNotificationPayload.TYPE_ANIMATION -> { // 큰이미지
                return NotificationCompat.BigPictureStyle().also { style ->
                    payload.imageBitmap?.let { style.bigPicture(it) }
                    style.run {
                        bigLargeIcon(null)
                        setBigContentTitle(fromHtml(payload.title))
                        setSummaryText(fromHtml(payload.message))
                    }
                }
            }
            else ->
                return NotificationCompat.BigTextStyle().also { style ->
                    style.bigText(fromHtml(payload.message))
                    style.setBigContentTitle(fromHtml(payload.title))
                }
        }
    }

    /**
     * Priority and default light, sound and vibration affect devices below API 26, where the
     * channel's settings do not apply. Auto-cancel removes the notification when tapped, and the
     * style is optional.
     */
    fun makeNotification(context: Context, style: NotificationCompat.Style?, payload: PushNotificationPayload): NotificationCompat.Builder {
        return NotificationCompat.Builder(context, NOTIFICATION_DEFAULT_CHANNEL_ID).apply {
            setContentTitle(fromHtml(payload.title))
            setContentText(fromHtml(payload.message))
            setSmallIcon(getSmallIconResourceId(context))
            priority = NotificationCompat.PRIORITY_MAX
            setDefaults(NotificationCompat.DEFAULT_LIGHTS or NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)
            setAutoCancel(true)
            setGroup(payload.groupKey)
            setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
            payload.largeIconBitmap?.let { setLargeIcon(it) }
            style?.let { setStyle(it) }
        }
    }
    /**
     * Group summary titled with the app name, which bundles the children posted by
     * makeNotification with the same group key.
     */
    fun makeGroupNotification(context: Context, payload: PushNotificationPayload): NotificationCompat.Builder {
        val appName = Utils.getApplicationName(context)
        return NotificationCompat.Builder(context, NOTIFICATION_DEFAULT_CHANNEL_ID).apply {
            setContentTitle(appName)
            setContentText(appName)
            setSmallIcon(getSmallIconResourceId(context))
            priority = NotificationCompat.PRIORITY_MAX
            setGroup(payload.groupKey)
            setGroupSummary(true)
            setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
            setAutoCancel(true)
        }
    }

    private fun getSmallIconResourceId(context: Context): Int {
        // A result of 0 is treated as missing, so the app's own icon is used instead.
        val resourceId = Utils.getDrawableId(context, "push_icon").takeUnless { it == 0 }
        return resourceId ?: context.applicationInfo.icon
    }

    private fun fromHtml(source: String?): Spanned {
        // This overload requires API 24, and legacy mode separates block elements with blank
        // lines.
        return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
    }
}
