/*
 * Stand-in for Firebase's Unity activity, which adds message handling to Unity's activity; the
 * messaging service is not part of this build, so this is a plain subclass.
 */
package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}
