/*
 * Robolectric tests of three custom push paths: a GCM push, a local push service and a local push
 * job. Each test launches its own UnityHost and empties its notification list first. It then feeds
 * a JSON object as extras and reads back two things: what Unity was sent, through
 * MainActivityTest.messages, and what was posted, through newNotifications. While the host is
 * active, a message goes to Unity as a TOAST command and no notification is posted; after
 * host.pause() a notification is posted instead. A push without activeIgnore is the exception and
 * notifies even while active.
 */
package com.zalvovan.war.push;

import android.app.Notification;

import com.zalvovan.war.MainActivityTest;
import com.zalvovan.war.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomPushTest {
    @Test
    public void anActiveIgnorePushIsAToastWhileActiveAndOtherwiseTheBasesNotification() throws Exception {
        UnityHost host = UnityHost.launch(null, null);
        // Called once and discarded so the later calls see only notifications this test posts.
        host.newNotifications();
        push(host, "{\"from\":\"s\",\"activeIgnore\":\"1\",\"title\":\"War\",\"alert\":\"Guild%20war\"}");
        // The "%20" in the alert comes back as a space, so the alert text is URL-decoded before it
        // is toasted.
        assertEquals("{\"command\":\"TOAST\",\"data\":{\"message\":\"Guild war\"}}", MainActivityTest.messages("TOAST").get(0));
        assertTrue(host.newNotifications().isEmpty());

        push(host, "{\"from\":\"s\",\"title\":\"War\",\"alert\":\"Shop open\"}");
        assertEquals("[default] War: Shop open", only(host.newNotifications()));

        host.pause();
        push(host, "{\"from\":\"s\",\"activeIgnore\":\"1\",\"title\":\"War\",\"alert\":\"Guild%20war\"}");
        assertEquals("[default] War: Guild war", only(host.newNotifications()));
        // Still one: the push sent while paused notified and did not toast.
        assertEquals(1, MainActivityTest.messages("TOAST").size());
    }

    @Test
    public void aLocalPushServiceToastsAndStopsWhileActiveAndOtherwiseNotifies() throws Exception {
        UnityHost host = UnityHost.launch(null, null);
        host.newNotifications();
        host.startService(CustomLocalPushService.class.getName(), UnityHost.bundle(new JSONObject("{\"message\":\"Daily reward\"}")));
        assertEquals("{\"command\":\"TOAST\",\"data\":{\"message\":\"Daily reward\"}}", MainActivityTest.messages("TOAST").get(0));
        // Null here means the service stopped itself after toasting.
        assertNull(host.service(CustomLocalPushService.class));
        assertTrue(host.newNotifications().isEmpty());

        host.pause();
        host.startService(CustomLocalPushService.class.getName(), UnityHost.bundle(new JSONObject("{\"title\":\"War\",\"message\":\"Daily reward\"}")));
        assertEquals("[default] War: Daily reward", only(host.newNotifications()));
    }

    @Test
    public void aLocalPushJobToastsWhileActiveAndOtherwiseNotifies() throws Exception {
        UnityHost host = UnityHost.launch(null, null);
        host.newNotifications();
        String job = CustomLocalPushJobService.class.getName();
        assertFalse(host.runJob(job, UnityHost.persistableBundle(new JSONObject("{\"message\":\"Shop refreshed\"}"))));
        assertEquals("{\"command\":\"TOAST\",\"data\":{\"message\":\"Shop refreshed\"}}", MainActivityTest.messages("TOAST").get(0));
        assertTrue(host.newNotifications().isEmpty());

        host.pause();
        host.runJob(job, UnityHost.persistableBundle(new JSONObject("{\"message\":\"Shop refreshed\"}")));
        // The job data gave no title, yet the notification is titled "War".
        assertEquals("[default] War: Shop refreshed", only(host.newNotifications()));
    }

    /**
     * A push is delivered by starting CustomGCMIntentService with the JSON fields as its extras.
     */
    private static void push(UnityHost host, String data) throws Exception {
        host.startService(CustomGCMIntentService.class.getName(), UnityHost.bundle(new JSONObject(data)));
    }

    /**
     * Fails unless exactly one notification was posted, then gives that notification's
     * description.
     */
    private static String only(List<Notification> notifications) {
        assertEquals(1, notifications.size());
        return UnityHost.describe(notifications.get(0));
    }
}
