/*
 * Creates the broadcast PendingIntents attached to notifications and later runs them: the
 * broadcast reaches NotificationExecuteReceiver, which enqueues the same intent back here, and
 * onHandleWork branches on its "type" extra. Opening starts a carried intent or else the app's
 * launch activity, while dismissing is only logged.
 */
package com.belrarix.pushnotification.impl

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.app.JobIntentService

internal class NotificationExecuteService : JobIntentService() {
    companion object {
        private const val TAG = "JobIntentService"
        const val JOB_ID = 920725

        const val TYPE_OPEN = 1
        const val TYPE_DISMISS = 2

        /**
         * The extras written here are the keys that onHandleWork reads back. Null optional values
         * are left out rather than stored.
         */
        fun getPendingIntent(
            context: Context,
            type: Int,
            requestCode: Int,
            gameCode: String?,
            pushId: String,
            abTest: Int?,
            executeIntent: Intent? = null
        ): PendingIntent {
            val intent = Intent(context, NotificationExecuteReceiver::class.java).apply {
                putExtra("type", type)
                putExtra("pushId", pushId)
                gameCode?.let { putExtra("gameCode", it) }
                abTest?.let { putExtra("abTest", it) }
                executeIntent?.let { putExtra("executeIntent", it) }
            }

            // For the same requestCode, open intents keep the existing PendingIntent and refresh
            // its extras, while dismiss intents cancel it and create a new one. Both kinds are
            // immutable.
            val flags = if (type == TYPE_OPEN) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            }

            return PendingIntent.getBroadcast(context, requestCode, intent, flags)
        }
    }

    override fun onHandleWork(intent: Intent) {
        Log.d(TAG, "onHandleWork $intent")

        // A missing type reads as -1 and falls into the else branch.
        val type = intent.getIntExtra("type", -1)
        when (type) {
            TYPE_OPEN -> {
                Log.d(TAG, "INTENT_TYPE_OPEN")
                var executeIntent: Intent?
                intent.extras?.let {
                    executeIntent = intent.getParcelableExtra<Intent>("executeIntent")
                    // Without an executeIntent extra, the package's launch intent is used instead.
                    // If that is null too, nothing starts.
                    executeIntent?.let { mExecuteIntent -> startActivity(mExecuteIntent) } ?: packageManager.getLaunchIntentForPackage(packageName)?.let { mIntent -> startActivity(mIntent) }
                }
            }
            TYPE_DISMISS -> {
                Log.d(TAG, "INTENT_TYPE_DISMISS")
                val extras = intent.extras ?: return
            }
            else -> Log.d(TAG, "INTENT_TYPE_UNKNOWN")
        }
    }
}
