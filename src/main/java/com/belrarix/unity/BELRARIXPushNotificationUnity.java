/*
 * Bridges Unity calls to the local push notification service. Each public static method logs its
 * arguments and passes them, with the shared application context, to
 * LocalPushNotification.INSTANCE, then returns that result unchanged. The context is fixed once in
 * the static initializer, so every call uses the same one. The scheduling call first turns a JSON
 * string into a PushNotificationPayload.
 */
package com.belrarix.unity;

import android.content.Context;
import android.util.Log;

import com.belrarix.pushnotification.LocalPushNotification;
import com.belrarix.pushnotification.PushNotificationPayload;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class BELRARIXPushNotificationUnity {
    private static final String TAG = BELRARIXPushNotificationUnity.class.getSimpleName();
    public static final String VERSION = "4.7.0.1.1";
    public static Context context;
    private static String gameObject;

    static {
        // This runs when the class is first loaded, so UnityPlayer.currentActivity must already be
        // set by then. If it is null, the initializer throws and the class cannot be used. The
        // application context is kept rather than the activity itself.
        context = UnityPlayer.currentActivity.getApplicationContext();
    }

    public static void setGameObject(String name) {
        Log.i(TAG, "setGameObject: " + name);
        gameObject = name;
    }

    public static boolean belrarix_localpushnotification_cancelAllLocalNotifications() {
        Log.i(TAG, "belrarix_localpushnotification_cancelAllLocalNotifications");
        return LocalPushNotification.INSTANCE.cancelAllLocalNotifications(context);
    }

    public static boolean belrarix_localpushnotification_cancelLocalNotification(int notificationID) {
        Log.i(TAG, "belrarix_localpushnotification_cancelLocalNotification notificationID(" + notificationID + ")");
        return LocalPushNotification.INSTANCE.cancelLocalNotification(context, notificationID);
    }

    public static boolean belrarix_localpushnotification_enabledForegroundLocalNotification() {
        Log.i(TAG, "belrarix_localpushnotification_enabledForegroundLocalNotification");
        return LocalPushNotification.INSTANCE.enabledForegroundLocalNotification(context);
    }

    public static void belrarix_localpushnotification_setEnabledForegroundLocalNotification(boolean enable) {
        Log.i(TAG, "belrarix_localpushnotification_setEnabledForegroundLocalNotification enable(" + enable + ")");
        LocalPushNotification.INSTANCE.setEnabledForegroundLocalNotification(context, enable);
    }

    public static int belrarix_localpushnotification_setLocalNotification(int seconds, int groupID, String payloadJson) {
        PushNotificationPayload pushNotificationPayload = null;
        // If the JSON text cannot be parsed, or building the payload from it throws a
        // JSONException, the stack trace is printed and -5 is returned instead of a value from
        // setLocalNotification.
        try {
            pushNotificationPayload = PushNotificationPayload.Companion.fromJSONObject(new JSONObject(payloadJson));
            Log.i(TAG, "belrarix_localpushnotification_setLocalNotification seconds(" + seconds + ") groupID(" + groupID + ") payload(" + pushNotificationPayload + ")");
            return LocalPushNotification.INSTANCE.setLocalNotification(context, seconds, groupID, pushNotificationPayload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -5;
    }
}
