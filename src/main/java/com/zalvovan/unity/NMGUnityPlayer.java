/*
 * Holds the name of the Unity game object that receives callbacks and sends text to its "Callback"
 * method through UnityPlayer.UnitySendMessage. It also exposes Unity's current activity and checks
 * whether a class is present by name.
 */
package com.zalvovan.unity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NMGUnityPlayer {
    private static String TAG = "com.zalvovan.unity.NMGUnityPlayer";
    private static String gameObject;

    public static void setGameObject(String name) {
        Log.i(TAG, "setGameObject: " + name);
        gameObject = name;
    }

    public static Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    public static void sendMessage(String message) {
        // Nothing is sent while gameObject or message is null or empty, so this overload does
        // nothing until setGameObject has stored a non-empty name.
        if(!TextUtils.isEmpty(gameObject) && !TextUtils.isEmpty(message)) {
            Log.d(TAG, message);
            UnityPlayer.UnitySendMessage(gameObject, "Callback", message);
        }
    }

    public static void sendMessage(NMGMessage message) {
        if(message == null) {
            Log.w(TAG, "message is null");
            return;
        }
        Log.d(TAG, message.toString());
        UnityPlayer.UnitySendMessage(gameObject, "Callback", message.toString());
    }

    public static boolean containsKit(String kit) {
        try {
            // Class.forName also initializes the class when it is found, and only
            // ClassNotFoundException maps to false.
            Class.forName(kit);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
