/*
 * Stand-in for the platform SDK's local push service (the maker's SDK can't be had): started with
 * the local push's "title" and "message" as extras, it posts that notification and stops.
 */
package com.zalvovan.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LocalPushService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null)
            PushNotifier.post(this, intent.getStringExtra("title"), intent.getStringExtra("message"));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
