/*
 * Stand-in for the platform SDK's remote push service (the maker's SDK can't be had). The system
 * starts it with the push's data as the Intent's extras ("from" names the sender); the base posts
 * the notification the push carries: its "title" and its "alert", which pushes carry URL-encoded
 * (or its "message", plain text).
 */
package com.zalvovan.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class GCMIntentService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null)
            onMessageReceived(intent.getStringExtra("from"), intent.getExtras());
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(String from, Bundle msg) {
        String alert = msg.getString("alert");
        PushNotifier.post(this, msg.getString("title"), alert == null ? msg.getString("message") : decode(alert));
    }

    /**
     * An alert that can't be decoded stays as it is.
     */
    private static String decode(String alert) {
        try {
            return URLDecoder.decode(alert, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return alert;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
