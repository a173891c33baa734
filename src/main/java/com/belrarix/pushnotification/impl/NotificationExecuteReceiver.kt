/*
 * Receives broadcasts from the notification PendingIntents built by NotificationExecuteService and
 * passes each non-null intent to that service as JobIntentService work, so the handling runs
 * outside this short callback.
 */
package com.belrarix.pushnotification.impl

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.app.JobIntentService

internal class NotificationExecuteReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "BroadcastReceiver"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(TAG, "onReceive")
        if (context == null) {
            Log.w(TAG, "context is null")
            return
        }

        if (intent == null) {
            Log.w(TAG, "intent is null")
            return
        }

        // The intent is enqueued unchanged under the service's fixed JOB_ID, so every extra
        // reaches onHandleWork.
        JobIntentService.enqueueWork(
            context,
            NotificationExecuteService::class.java,
            NotificationExecuteService.JOB_ID,
            intent
        )
    }
}
