/*
 * Runs the asset bundle download bridge end to end against a local MockWebServer. The server
 * serves two fixed bodies of 3000 'a' and 2000 'b' characters, honours or ignores the Range
 * header, and fails on demand. A test may write a partial first bundle into a temporary folder,
 * starts the download through CustomUnityProtocol with a JSON config, and polls progress until the
 * download is done or has failed. The checks cover the files, the Range header sent, the
 * notification with id 1, and that DownloadService is gone once the activity is destroyed. The
 * dispatcher reads failing and ignoresRange on every request, so a test can flip them between
 * downloads.
 */
package com.zalvovan.war.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.zalvovan.war.UnityHost;
import com.zalvovan.war.util.CustomUnityProtocol;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AssetBundleDownloadTest {
    private static final String PROTOCOL = CustomUnityProtocol.class.getName();
    /**
     * These lengths match the "size" of each LIST entry and TOTALSIZE 5000 in config.
     */
    private static final String BUNDLE_A = repeat('a', 3000);
    private static final String BUNDLE_B = repeat('b', 2000);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();
    /**
     * Read on the server's thread at each request, so setting it between two downloads changes
     * only the later one.
     */
    private boolean failing = false;
    private boolean ignoresRange = false;

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (failing)
                    return new MockResponse().setResponseCode(500);
                // Any path other than "/a" gets bundle B.
                String body = request.getPath().equals("/a") ? BUNDLE_A : BUNDLE_B;
                // Every non-digit is stripped from the header, so "bytes=1000-" gives 1000; while
                // ranges are honoured, each request must carry a Range header.
                int from = ignoresRange ? 0 : Integer.parseInt(request.getHeader("Range").replaceAll("\\D", ""));
                // Example: a range from 1000 of A answers 206 with the last 2000 characters, and
                // with ignoresRange the answer is 200 with all 3000.
                return new MockResponse().setResponseCode(ignoresRange ? 200 : 206).setBody(body.substring(from));
            }
        });
        // Port 0 lets the system pick a free port; server.url builds the URLs with it.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void aResumedDownloadIsPolledThroughTheBinderThenStoppedAndTheBoundServiceTakesTheNext() throws Exception {
        // The first 1000 characters of A are already on disk, matching CURRENTSIZE 1000 in
        // config(1000).
        Files.write(new File(folder.getRoot(), "a.bundle").toPath(), BUNDLE_A.substring(0, 1000).getBytes(StandardCharsets.UTF_8));
        UnityHost host = UnityHost.launch(null, null);

        host.call(PROTOCOL, "startAssetBundleDownload", config(1000));
        JSONObject progress = awaitProgress(host);

        // 5000 is 3000 + 2000, so the total counts the 1000 characters that were already on disk.
        assertEquals(5000, progress.getLong("receivedTotalSize"));
        assertEquals(2, progress.getInt("currentIndex"));
        assertFalse(progress.getBoolean("isError"));
        // takeRequest returns the first recorded request, the one for a.bundle, which resumes at
        // 1000.
        assertEquals("bytes=1000-", server.takeRequest().getHeader("Range"));
        assertEquals(BUNDLE_A, read("a.bundle"));
        assertEquals(BUNDLE_B, read("b.bundle"));
        // The regex drops the bracketed channel prefix that describe adds, leaving the title and
        // text.
        assertEquals("Ready: 100%", UnityHost.describe(notification(host)).replaceFirst("^\\[\\w+\\] ", ""));

        host.call(PROTOCOL, "stopAssetBundleDownload");
        // Still bound, the stopped service stays: a second download goes to it and its binder.
        assertTrue(new File(folder.getRoot(), "a.bundle").delete());
        failing = true;
        // With a.bundle deleted and the server answering 500, the first bundle fails, which the
        // checks expect as currentIndex 1 and 0 received.
        host.call(PROTOCOL, "startAssetBundleDownload", config(0));
        progress = awaitProgress(host);
        assertTrue(progress.getBoolean("isError"));
        assertEquals(0, progress.getLong("receivedTotalSize"));
        assertEquals(1, progress.getInt("currentIndex"));

        // Destroying the activity unbinds it, so the stopped service is destroyed and service()
        // returns null.
        host.destroy();
        assertNull(host.service(DownloadService.class));
    }

    @Test
    public void aServerThatIgnoresTheRangeHasTheWholeBundleWrittenFromTheStart() throws Exception {
        ignoresRange = true;
        Files.write(new File(folder.getRoot(), "a.bundle").toPath(), BUNDLE_A.substring(0, 1000).getBytes(StandardCharsets.UTF_8));
        UnityHost host = UnityHost.launch(null, null);

        host.call(PROTOCOL, "startAssetBundleDownload", config(1000));
        awaitProgress(host);
        // The file equals A exactly, so the 200 body replaced the 1000 characters on disk instead
        // of being appended to them.
        assertEquals(BUNDLE_A, read("a.bundle"));
    }

    @Test
    public void aFailedDownloadIsMarkedAndShowsTheStopNotificationUntilTheActivityEnds() throws Exception {
        failing = true;
        UnityHost host = UnityHost.launch(null, null);

        host.call(PROTOCOL, "startAssetBundleDownload", config(0));
        JSONObject progress = awaitProgress(host);

        assertTrue(progress.getBoolean("isError"));
        // Id 1 is the notification that the notification helper reads.
        assertEquals("Stopped", notification(host).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        host.destroy();
        assertNull(host.service(DownloadService.class));
    }

    private String config(long currentSize) throws Exception {
        JSONArray list = new JSONArray()
                .put(new JSONObject().put("fullCdnUrl", server.url("/a")).put("md5hash", "").put("name", "a.bundle").put("size", 3000))
                .put(new JSONObject().put("fullCdnUrl", server.url("/b")).put("md5hash", "").put("name", "b.bundle").put("size", 2000));
        // CURRENTSIZE is the byte count already on disk; STRING_C and STRING_D are the "Ready" and
        // "Stopped" texts that the notification checks expect.
        return new JSONObject().put("CDNURL", server.url("/")).put("TEMP_SAVE_PATH", folder.getRoot().getPath())
                .put("READ_TIMEOUT", 10).put("TOTALSIZE", 5000).put("CURRENTSIZE", currentSize)
                .put("STRING_A", "Data").put("STRING_B", "Downloading").put("STRING_C", "Ready").put("STRING_D", "Stopped")
                .put("LIST", list).toString();
    }

    /**
     * Polls the progress as Unity does until the last bundle is done or has failed.
     */
    private static JSONObject awaitProgress(UnityHost host) throws Exception {
        // 100 rounds of 0.1 s give roughly ten seconds, plus call time, before the test fails.
        for (int i = 0; i < 100; i++) {
            host.waitFor(0.1);
            // Before the download reports anything, the bridge may return null, and that round
            // simply polls again.
            String json = (String) host.call(PROTOCOL, "getAssetBundleDownloadProgress");
            JSONObject progress = json == null ? null : new JSONObject(json);
            // && binds tighter than ||, so this ends on an error, or when index 2 is reached with
            // every byte received.
            if (progress != null && (progress.getBoolean("isError") || progress.getInt("currentIndex") == 2
                    && progress.getLong("receivedTotalSize") == progress.getLong("totalSize"))) {
                // waitFor keeps pumping for 0.2 s, so work that was still queued runs before the
                // checks.
                host.waitFor(0.2);
                return progress;
            }
        }
        throw new AssertionError("the download did not end");
    }

    private static Notification notification(UnityHost host) {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()), StandardCharsets.UTF_8);
    }

    private static String repeat(char c, int count) {
        // A new char array holds '\0' in each slot, and replacing each one with c gives count
        // copies.
        return new String(new char[count]).replace('\0', c);
    }
}
