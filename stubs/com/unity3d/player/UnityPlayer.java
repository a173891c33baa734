/*
 * Stand-in for the Unity engine's player view (the host; Unity itself is not rebuilt here).
 * UnitySendMessage hands each message to the host by logging it under the tag "UnitySendMessage",
 * so the start prints it and tests read it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static final String TAG = "UnitySendMessage";

    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + "(" + message + ")");
    }
}
