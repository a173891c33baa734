/*
 * Applies the same active-state check as the job variant, but to a started Service. While
 * ActivityAliveChecker reports ACTIVE, the intent's "message" extra is forwarded to Unity as a
 * TOAST and the service stops itself. Otherwise LocalPushService handles the start command.
 */
package com.zalvovan.war.push;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.zalvovan.Log;
import com.zalvovan.push.LocalPushService;
import com.zalvovan.war.util.ActivityAliveChecker;
import com.zalvovan.war.util.CustomUnityProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomLocalPushService extends LocalPushService {
    @Override
    public ComponentName startService(Intent service) {
        return super.startService(service);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The activity is in the active state
        if (ActivityAliveChecker.getState() == ActivityAliveChecker.ACTIVE) {
            String message = null;

            // A missing or message-less extras bundle leaves message null, which skips the toast
            // but still stops the service.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey("message")) {
                    message = extras.getString("message");
                    Log.i("CustomLocalPushService", "inactiveState.message : " + message);
                }
            }

            if (message != null) {
                // Unity toast
                JSONObject data = new JSONObject();
                try {
                    data.put("message", message);
                    CustomUnityProtocol.getInstance().sendMessage(CustomUnityProtocol.COMMAND.TOAST, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Stop self
            stopSelf();
            // START_NOT_STICKY keeps the system from recreating the service after it is killed,
            // unless new start intents are pending.
            return START_NOT_STICKY;
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
