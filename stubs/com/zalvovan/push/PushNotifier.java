/*
 * Part of the platform SDK's push stand-ins (see GCMIntentService): posts the notification a push
 * carries on the "default" channel, opening the app's launcher activity when tapped.
 */
package com.zalvovan.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import java.util.concurrent.atomic.AtomicInteger;

final class PushNotifier {
    static final String CHANNEL_ID = "default";

    private static final AtomicInteger nextId = new AtomicInteger(1);

    private PushNotifier() {
    }

    /**
     * A blank title falls back to the application's label; returns the id posted under.
     */
    static int post(Context context, String title, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH));

        if (title == null || title.trim().isEmpty())
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null)
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));

        int id = nextId.getAndIncrement();
        manager.notify(id, builder.build());
        return id;
    }
}
