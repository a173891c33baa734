/*
 * Android entry activity for a Unity game, built on a Firebase messaging Unity activity. On
 * creation it binds the custom Unity bridge, registers a high-importance notification channel on
 * Android O and later, and stores any in-app transaction ID from the launch extras in the bridge's
 * static cache. Resume and pause toggle the alive checker, and resume also passes the intent's
 * data URI to the bridge as a deep link. Destroy tears down the bridge's service and stops the
 * download service, and activity results carry Play Games sign-in auth codes.
 */
package com.zalvovan.war;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.zalvovan.war.channel.GooglePlayGamesSignIn;
import com.zalvovan.war.download.DownloadService;
import com.zalvovan.war.util.ActivityAliveChecker;
import com.zalvovan.war.util.CustomUnityProtocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

public class MainActivity extends MessagingUnityPlayerActivity {
    private static final String NOTIFICATION_CHANNEL_ID = "default";

    public static final String TAG = "com.zalvovan.war.main";
    private String facebookAppId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be initialized unity player
        CustomUnityProtocol.init(mUnityPlayer, this);

        // NotificationChannel only exists from API 26, so older devices skip channel creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            } else {
                Log.e(TAG, "notificationManager is null");
            }
        }

        // Read InApp Transaction Id From App Start By Pushing Contents
        if(getIntent() != null){
            Bundle bundle = getIntent().getExtras();
            if(bundle != null){
                Set<String> keys = bundle.keySet();
                // Every extra is logged, and a null value is logged as an empty string.
                for (String key : keys) {
                    Object value = bundle.get(key);
                    Log.d("ONCREATEEXTRA",key + ":" +(value==null?"":value.toString()));
                    // The message comes from the "alert" extra; if it is absent, getString yields
                    // null and put with a null value leaves "message" out of the JSON.
                    if(key.equals("IAP_TRANSACTION_ID")){
                        JSONObject results = new JSONObject();
                        try{
                            results.put("message", bundle.getString("alert"));
                            results.put("IAP_TRANSACTION_ID", bundle.getString(key));
                            CustomUnityProtocol.getInstance();
                            // A Bundle holds each key only once, so this assignment runs at most
                            // once per onCreate.
                            CustomUnityProtocol.cachedTransaction = results;
                        } catch (JSONException je){
                            je.printStackTrace();
                        }
                    }
                }
            }
        }

    }



    @Override
    protected void onResume() {
        super.onResume();
        ActivityAliveChecker.resume();
        Intent intent = getIntent();
        if (intent != null) {
            // getIntent() returns the intent currently set on the activity, so the same data URI,
            // which may be null, can be passed again on every resume.
            CustomUnityProtocol.getInstance().handleNPlatDeepLink(intent.getData());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityAliveChecker.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        CustomUnityProtocol.getInstance().destroyService();

        Intent intent = new Intent(this, DownloadService.class);
        stopService(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MAIN_ACTIVITY", "onActivityResult");

        // Result of the Google Play Games sign-in request
        if (requestCode == GooglePlayGamesSignIn.RC_GET_AUTH_CODE) {
            GooglePlayGamesSignIn.getInstance().getResultAuthCode(data);
        }
    }
}
