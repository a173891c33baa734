/*
 * Launches MainActivity through UnityHost and checks what the launch sets up: the "default"
 * notification channel, the active state that follows pause and resume, the IAP transaction cached
 * from a push's extras, and the deep link sent to Unity. CustomUnityProtocol.cachedTransaction is
 * a static field, so it is reset before every test and between launches in the same test. Unity
 * messages are read through UnityHost.unityMessages on the protocol's object and method, and
 * messages() filters them by command name.
 */
package com.zalvovan.war;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.zalvovan.war.util.ActivityAliveChecker;
import com.zalvovan.war.util.CustomUnityProtocol;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void clearCachedTransaction() {
        // Static state outlives a launch, so a transaction cached by one test could otherwise show
        // up in the next.
        CustomUnityProtocol.cachedTransaction = null;
    }

    @Test
    public void launchCreatesTheDefaultChannelAndTracksWhetherTheActivityIsActive() throws Exception {
        UnityHost host = UnityHost.launch(null, null);
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("default"));
        assertEquals(ActivityAliveChecker.ACTIVE, ActivityAliveChecker.getState());

        host.pause();
        // Pausing the host alone turns the checker to INACTIVE; resuming turns it back.
        assertEquals(ActivityAliveChecker.INACTIVE, ActivityAliveChecker.getState());
        host.resume();
        assertEquals(ActivityAliveChecker.ACTIVE, ActivityAliveChecker.getState());
    }

    @Test
    public void theIapTransactionOfTheLaunchingPushIsCachedForUnity() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("IAP_TRANSACTION_ID", "T-42");
        extras.putString("alert", "Purchase complete");
        UnityHost host = UnityHost.launch(null, extras);

        // getCachedTransaction is invoked by class name through the host and returns a JSON string
        // holding the id and the push's alert as "message".
        JSONObject cached = new JSONObject((String) host.call(CustomUnityProtocol.class.getName(), "getCachedTransaction"));
        assertEquals("T-42", cached.getString("IAP_TRANSACTION_ID"));
        assertEquals("Purchase complete", cached.getString("message"));
    }

    @Test
    public void aPushWithoutAlertCachesNoMessageAndOtherLaunchesCacheNothing() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("IAP_TRANSACTION_ID", "T-43");
        UnityHost host = UnityHost.launch(null, extras);
        JSONObject cached = new JSONObject((String) host.call(CustomUnityProtocol.class.getName(), "getCachedTransaction"));
        // Without an "alert" extra, the cached JSON has no message key at all.
        assertFalse(cached.has("message"));

        // Reset by hand because the second launch happens in the same test.
        CustomUnityProtocol.cachedTransaction = null;
        Bundle other = new Bundle();
        other.putString("alert", "hello");
        host = UnityHost.launch(null, other);
        // Extras without IAP_TRANSACTION_ID cache nothing, and the call answers an empty string.
        assertEquals("", host.call(CustomUnityProtocol.class.getName(), "getCachedTransaction"));
    }

    @Test
    public void theLaunchDeepLinkReachesUnityOnEveryResume() throws Exception {
        UnityHost host = UnityHost.launch(Uri.parse("nplat://event/7"), null);
        // One message for the launch; the URI sits under data.url.
        assertEquals(1, deepLinks().size());
        assertEquals("nplat://event/7", new JSONObject(deepLinks().get(0)).getJSONObject("data").getString("url"));

        host.pause();
        host.resume();
        // A pause and resume sends the same link again, giving two messages.
        assertEquals(2, deepLinks().size());
    }

    @Test
    public void aLaunchWithoutDataSendsNoDeepLink() throws Exception {
        UnityHost.launch(null, null);
        assertEquals(0, deepLinks().size());
    }

    private static List<String> deepLinks() {
        return messages("DEEP_LINK");
    }

    /**
     * The JSON messages of that command sent to CustomUnityProtocol's Unity receiver.
     */
    public static List<String> messages(String command) {
        List<String> found = new java.util.ArrayList<>();
        // Matches the text "command":"X" with no space after the colon, so it depends on the
        // compact form the JSON messages are written in.
        for (String message : UnityHost.unityMessages(CustomUnityProtocol.UNITY_OBJECT + "." + CustomUnityProtocol.UNITY_METHOD)) {
            if (message.contains("\"command\":\"" + command + "\""))
                found.add(message);
        }
        return found;
    }
}
