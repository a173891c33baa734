/*
 * Stand-in for the platform SDK's remote push service (the maker's SDK can't be had). The system
 * starts it with the push's data as the Intent's extras ("from" names the sender); the base posts
 * the notification the push carries: its "title" and its "alert" (or "message").
 */
package com.zalvovan.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GCMIntentService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null)
            onMessageReceived(intent.getStringExtra("from"), intent.getExtras());
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(String from, Bundle msg) {
        String text = msg.getString("alert", msg.getString("message"));
        PushNotifier.post(this, msg.getString("title"), text);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
