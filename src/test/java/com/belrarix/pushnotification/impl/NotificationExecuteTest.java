/*
 * Tests NotificationExecuteReceiver by broadcasting it the extras a notification carries, an int
 * type and a pushId. An open without executeIntent starts MainActivity, an open with one starts
 * that intent, and a dismissal or unknown type starts nothing and only writes to the
 * JobIntentService log tag.
 */
package com.belrarix.pushnotification.impl;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zalvovan.war.MainActivity;
import com.zalvovan.war.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationExecuteTest {
    private static final String RECEIVER = NotificationExecuteReceiver.class.getName();

    @Test
    public void openingANotificationStartsTheAppOrItsExecuteIntent() throws Exception {
        UnityHost host = UnityHost.launch(null, null);
        host.broadcast(RECEIVER, extras(NotificationExecuteService.TYPE_OPEN));
        assertEquals(MainActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());

        Bundle withIntent = extras(NotificationExecuteService.TYPE_OPEN);
        // FLAG_ACTIVITY_NEW_TASK is set because the intent is started from outside an activity.
        withIntent.putParcelable("executeIntent", new Intent(Intent.ACTION_VIEW, Uri.parse("nplat://event/3")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.broadcast(RECEIVER, withIntent);
        assertEquals(Uri.parse("nplat://event/3"), shadowOf(host.app).getNextStartedActivity().getData());
    }

    @Test
    public void dismissalAndUnknownTypesOnlyLog() throws Exception {
        UnityHost host = UnityHost.launch(null, null);
        host.broadcast(RECEIVER, extras(NotificationExecuteService.TYPE_DISMISS));
        // 9 matches no known type, so it takes the unknown branch.
        host.broadcast(RECEIVER, extras(9));

        assertNull(shadowOf(host.app).getNextStartedActivity());
        int logs = ShadowLog.getLogsForTag("JobIntentService").size();
        // Counted from the end: the dismissal message is third from last and the unknown one last,
        // with one entry between them.
        assertEquals("INTENT_TYPE_DISMISS", ShadowLog.getLogsForTag("JobIntentService").get(logs - 3).msg);
        assertEquals("INTENT_TYPE_UNKNOWN", ShadowLog.getLogsForTag("JobIntentService").get(logs - 1).msg);
    }

    private static Bundle extras(int type) {
        Bundle extras = new Bundle();
        // Every broadcast carries the same pushId; only the type varies.
        extras.putInt("type", type);
        extras.putString("pushId", "push-1");
        return extras;
    }
}
