/*
 * Robolectric tests of the local push notification bridge, driven through UnityHost by calling
 * BELRARIXPushNotificationUnity's methods by name. They cover delivery while the activity is
 * active (an in-game TOAST when foreground delivery is enabled) versus paused (a system
 * notification plus a group summary), the negative result codes for bad input, cancellation
 * through WorkManager unique work named "NSP-Local-" plus the id, the wrap of the stored id
 * counter, and the choice of worker class from manifest meta-data.
 */
package com.belrarix.pushnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.belrarix.pushnotification.local.NMLocalNotificationWorker;
import com.belrarix.unity.BELRARIXPushNotificationUnity;
import com.zalvovan.war.MainActivityTest;
import com.zalvovan.war.UnityHost;
import com.zalvovan.war.push.CustomLocalPushNotificationWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalPushNotificationTest {
    private static final String BRIDGE = BELRARIXPushNotificationUnity.class.getName();
    private UnityHost host;

    @Before
    public void launch() throws Exception {
        host = UnityHost.launch(null, null);
    }

    @Test
    public void theWorkerToastsWhileTheActivityIsActiveAndPostsTheNotificationOnceItIsNot() throws Exception {
        // Foreground delivery must be switched on for an active activity to get the toast; the
        // next test shows nothing is delivered without it.
        host.call(BRIDGE, "belrarix_localpushnotification_setEnabledForegroundLocalNotification", true);
        assertEquals(true, host.call(BRIDGE, "belrarix_localpushnotification_enabledForegroundLocalNotification"));

        // One second, group 5; the activity is active, so the worker sends Unity a TOAST carrying
        // only the Message and posts no notification.
        schedule(1, 5, "{\"Title\":\"Raid\",\"Message\":\"The boss is up\"}");
        awaitWork();
        assertEquals("{\"command\":\"TOAST\",\"data\":{\"message\":\"The boss is up\"}}", MainActivityTest.messages("TOAST").get(0));
        assertTrue(notifications().isEmpty());

        // Pausing makes the activity inactive, so the same path now posts a notification.
        host.pause();
        int id = schedule(1, 5, "{\"Title\":\"Energy\",\"Message\":\"Energy is full\",\"Type\":10,\"BigContent\":\"Come back\",\"Extras\":{\"stage\":3}}");
        awaitWork();
        Notification notification = shadowOf(manager()).getNotification(id);
        assertEquals("Energy", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Energy is full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(3, shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("stage", 0));
        // Group 5 also yields a summary under LOCAL_GROUP_ID + 5 with the same group key.
        Notification summary = shadowOf(manager()).getNotification(PushNotificationPayload.LOCAL_GROUP_ID + 5);
        assertEquals(notification.getGroup(), summary.getGroup());
        // Still one toast: paused delivery adds none.
        assertEquals(1, MainActivityTest.messages("TOAST").size());
    }

    @Test
    public void withForegroundDeliveryOffAForegroundAppGetsNothing() throws Exception {
        schedule(1, 0, "{\"Message\":\"quiet\"}");
        awaitWork();
        assertTrue(MainActivityTest.messages("TOAST").isEmpty());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void badInputIsRefusedAndScheduledNotificationsCanBeCancelled() throws Exception {
        // Codes: -1 for a delay of 0 seconds, -2 for a negative group, -4 for a payload without
        // Message, -5 for text that is not JSON.
        assertEquals(-1, schedule(0, 0, "{\"Message\":\"m\"}"));
        assertEquals(-2, schedule(1, -1, "{\"Message\":\"m\"}"));
        assertEquals(-4, schedule(1, 0, "{\"Title\":\"no message\"}"));
        assertEquals(-5, schedule(1, 0, "not json"));

        // Sixty seconds keeps both jobs enqueued so cancellation can be observed.
        int first = schedule(60, 0, "{\"Message\":\"one\"}");
        int second = schedule(60, 0, "{\"Message\":\"two\"}");
        assertEquals(true, host.call(BRIDGE, "belrarix_localpushnotification_cancelLocalNotification", first));
        assertEquals(WorkInfo.State.CANCELLED, unique(first).getState());
        assertEquals(WorkInfo.State.ENQUEUED, unique(second).getState());
        // No work exists under id 0, so cancelling it reports false.
        assertEquals(false, host.call(BRIDGE, "belrarix_localpushnotification_cancelLocalNotification", 0));

        assertEquals(true, host.call(BRIDGE, "belrarix_localpushnotification_cancelAllLocalNotifications"));
        assertEquals(WorkInfo.State.CANCELLED, unique(second).getState());
    }

    @Test
    public void notificationIdsWrapToOneAtTheirLimit() throws Exception {
        // Writes the stored counter directly; at 200000000 the next two ids are 1 and 2.
        host.app.getSharedPreferences("NotificationID", Context.MODE_PRIVATE).edit().putInt("notificationId", 200000000).commit();
        assertEquals(1, schedule(60, 0, "{\"Message\":\"m\"}"));
        assertEquals(2, schedule(60, 0, "{\"Message\":\"m\"}"));
    }

    @Test
    public void aNotificationIdUsedAgainAfterTheWrapOpensWithTheNewExtras() throws Exception {
        host.call(BRIDGE, "belrarix_localpushnotification_setEnabledForegroundLocalNotification", true);
        host.pause();
        // Id 1 is delivered first with stage 3, then the counter is forced to wrap so id 1 is
        // issued again.
        assertEquals(1, schedule(1, 0, "{\"Message\":\"m\",\"Extras\":{\"stage\":3}}"));
        awaitWork();
        host.app.getSharedPreferences("NotificationID", Context.MODE_PRIVATE).edit().putInt("notificationId", 200000000).commit();
        assertEquals(1, schedule(1, 0, "{\"Message\":\"m\",\"Extras\":{\"stage\":4}}"));
        awaitWork();
        Notification notification = shadowOf(manager()).getNotification(1);
        // The reused id carries stage 4, not 3, so the second notification's content intent
        // replaced the first.
        assertEquals(4, shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("stage", 0));
    }

    @Test
    public void theManifestWorkerIsUsedAndAnUnknownOneFallsBackToTheBuiltIn() throws Exception {
        assertTrue(unique(schedule(60, 0, "{\"Message\":\"m\"}")).getTags().contains(CustomLocalPushNotificationWorker.class.getName()));

        // Points the worker meta-data at a class that does not exist; scheduling then tags the
        // work with the built-in NMLocalNotificationWorker.
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName())
                .applicationInfo.metaData.putString("com.belrarix.pushnotification.Worker", "com.example.MissingWorker");
        assertTrue(unique(schedule(60, 0, "{\"Message\":\"m\"}")).getTags().contains(NMLocalNotificationWorker.class.getName()));
    }

    private int schedule(int seconds, int groupID, String payload) throws Exception {
        return (Integer) host.call(BRIDGE, "belrarix_localpushnotification_setLocalNotification", seconds, groupID, payload);
    }

    private void awaitWork() throws Exception {
        // Polls up to 60 times at 0.1 each over work tagged "NSP-Local-Notification"; an empty
        // list counts as finished, and so does cancelled work, since CANCELLED is a finished
        // state.
        for (int i = 0; i < 60; i++) {
            host.waitFor(0.1);
            List<WorkInfo> infos = WorkManager.getInstance(host.app).getWorkInfosByTag("NSP-Local-Notification").get();
            boolean finished = true;
            for (WorkInfo info : infos)
                finished &= info.getState().isFinished();
            if (finished) {
                // One more wait after all work finished, before callers read toasts and
                // notifications.
                host.waitFor(0.1);
                return;
            }
        }
        throw new AssertionError("the work did not run");
    }

    private WorkInfo unique(int notificationID) throws Exception {
        // Blocks on the future; if nothing was scheduled under that id the list is empty and
        // get(0) throws.
        return WorkManager.getInstance(host.app).getWorkInfosForUniqueWork("NSP-Local-" + notificationID).get().get(0);
    }

    private NotificationManager manager() {
        return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<Notification> notifications() {
        return shadowOf(manager()).getAllNotifications();
    }
}
