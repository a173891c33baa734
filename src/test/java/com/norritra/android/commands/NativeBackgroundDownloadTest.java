/*
 * Drives the background download command through Application.execute against a local
 * MockWebServer. The server serves a 3000-byte file at /files/a and a 2000-byte file at every
 * other path. Four mutable fields make it fail, throttle, cut the connection or ignore the Range
 * header. start launches the host, initializes the service with three notification titles and
 * registers a target set "stage" that points at the server and a temporary folder. Each test then
 * starts that set and polls the Unity events with awaitResult for the result message. stop runs
 * after every test, stopping the service and shutting the server down.
 */
package com.norritra.android.commands;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;

import com.norritra.android.Application;
import com.zalvovan.war.UnityHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeBackgroundDownloadTest {
    /**
     * Built from a zero-filled char array, so FILE_A is 3000 'a' characters and FILE_B 2000 'b'
     * characters; these lengths match the fileSize values registered in start, giving a 5000-byte
     * set.
     */
    private static final String FILE_A = new String(new char[3000]).replace('\0', 'a');
    private static final String FILE_B = new String(new char[2000]).replace('\0', 'b');

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();
    /**
     * When set, this response answers every request and the other flags are not consulted.
     */
    private MockResponse failure = null;
    /**
     * Throttles the body to 100 bytes per 100 ms, so the 3000-byte file takes about three seconds
     * and a pause can arrive mid-transfer.
     */
    private boolean slow = false;
    private boolean broken = false;
    /**
     * Makes the server answer 200 with the whole body instead of 206 with the body from the
     * requested offset.
     */
    private boolean ignoresRange = false;
    private final Application application = Application.getInstance();
    private UnityHost host;

    @Before
    public void start() throws Exception {
        // The dispatcher reads the fields at request time, so a test sets them before it starts
        // the download.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (failure != null)
                    return failure;
                String body = request.getPath().equals("/files/a") ? FILE_A : FILE_B;
                // Every non-digit is stripped from the Range header, so "bytes=1000-" gives 1000
                // and the body from index 1000; the parse expects an open-ended range and would
                // read "bytes=0-999" as 999.
                int from = ignoresRange ? 0 : Integer.parseInt(request.getHeader("Range").replaceAll("\\D", ""));
                MockResponse response = new MockResponse().setResponseCode(ignoresRange ? 200 : 206).setBody(body.substring(from));
                if (broken)
                    response.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
                return slow ? response.throttleBody(100, 100, TimeUnit.MILLISECONDS) : response;
            }
        });
        // Port 0 lets the system pick a free port, which server.url in start then carries into
        // baseUrl.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);

        Application.eventMap.clear();
        host = UnityHost.launch(null, null);
        application.addCommand("NativeBackgroundDownload");
        // These titles are what the notification checks later compare against: "Complete" after
        // success and "Stopped" after a reported failure.
        execute(1, "initializeBackgroundDownloadService",
                "{\"titleDownloading\":\"Downloading\",\"titleStop\":\"Stopped\",\"titleComplete\":\"Complete\"}");
        JSONArray files = new JSONArray()
                .put(new JSONObject().put("fileName", "a.bin").put("targetUrl", "a").put("fileSize", 3000))
                .put(new JSONObject().put("fileName", "b.bin").put("targetUrl", "b").put("fileSize", 2000));
        // baseUrl ends in /files/ and the targetUrls are "a" and "b", so the requests hit /files/a
        // and /files/b, which the dispatcher tells apart; the root path ends in a slash as well.
        execute(2, "addTargetInfo", new JSONObject().put("targetKey", "stage")
                .put("baseUrl", server.url("/files/")).put("downloadRootPath", folder.getRoot() + "/")
                .put("targetFileList", files).toString());
    }

    @After
    public void stop() throws Exception {
        // Runs after failing tests too, so a download left running by one test is stopped before
        // the next launch.
        execute(9, "stopService", "");
        server.shutdown();
    }

    @Test
    public void aTargetSetIsDownloadedResumingFromTheLengthOnDisk() throws Exception {
        // Puts the first 1000 bytes of a.bin on disk, so the download should ask for "bytes=1000-"
        // and append only the remaining 2000.
        Files.write(new File(folder.getRoot(), "a.bin").toPath(), FILE_A.substring(0, 1000).getBytes(StandardCharsets.UTF_8));
        execute(3, "startDownloadTarget", "\"stage\"");
        JSONObject result = awaitResult();

        // The first event is the reply to the initialize call made in start.
        assertTrue(events().get(0).endsWith("//initializeResult||true"));
        // Result code 3 is what every finished set in this class reports; failures give 4 with a
        // detailCode, and a pause gives 6.
        assertEquals(3, result.getInt("resultCode"));
        // takeRequest returns the oldest recorded request, which is the one for a.bin.
        assertEquals("bytes=1000-", server.takeRequest().getHeader("Range"));
        assertEquals(FILE_A, new String(Files.readAllBytes(new File(folder.getRoot(), "a.bin").toPath()), StandardCharsets.UTF_8));
        assertEquals(FILE_B, new String(Files.readAllBytes(new File(folder.getRoot(), "b.bin").toPath()), StandardCharsets.UTF_8));
        // The event just before the result is taken as the final progress event; 3000 + 2000 bytes
        // give 5000 for both sizes.
        JSONObject progress = progress(events().get(events().size() - 2));
        assertEquals(5000, progress.getLong("currentSize"));
        assertEquals(5000, progress.getLong("totalSize"));
        assertEquals("Complete", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void aFailingServerIsRetriedUpToTheLimitThenReportedAsUnknownOnTheStopChannelWhilePaused() throws Exception {
        // Every request is answered 500, so no file ever completes.
        failure = new MockResponse().setResponseCode(500);
        // Pausing the application first is what sends the report to the stop channel and keeps
        // progress events from being sent.
        application.execute(3, null, "onApplicationPause", "true");
        execute(4, "startDownloadTarget", "\"stage\"");
        JSONObject result = awaitResult();

        // Three requests for the whole set means three attempts before the failure was reported.
        assertEquals(3, server.getRequestCount());
        assertEquals(4, result.getInt("resultCode"));
        // 3000 marks the server failure here; the closed-connection test expects 1000 and the
        // broken-connection test 2000.
        assertEquals(3000, result.getInt("detailCode"));
        assertEquals("Stopped", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("fc_download_stop", notification().getChannelId());
        for (String event : events())
            assertFalse(event.contains("updateDownloadProgressEvent"));

        // Started again after the report, the set gets its retries again.
        ShadowLog.clear();
        execute(5, "startDownloadTarget", "\"stage\"");
        awaitResult();
        // Three more requests on top of the first three, so the retry count starts over for the
        // new run.
        assertEquals(6, server.getRequestCount());
    }

    @Test
    public void aServerThatIgnoresTheRangeHasTheWholeFileWrittenFromTheStart() throws Exception {
        ignoresRange = true;
        Files.write(new File(folder.getRoot(), "a.bin").toPath(), FILE_A.substring(0, 1000).getBytes(StandardCharsets.UTF_8));
        execute(3, "startDownloadTarget", "\"stage\"");

        assertEquals(3, awaitResult().getInt("resultCode"));
        assertEquals(FILE_A, new String(Files.readAllBytes(new File(folder.getRoot(), "a.bin").toPath()), StandardCharsets.UTF_8));
        // The current size is 5000 rather than 6000, so the 1000 bytes already on disk were not
        // counted on top of the full body.
        assertEquals(5000, progress(events().get(events().size() - 2)).getLong("currentSize"));
    }

    @Test
    public void aConnectionClosedBeforeTheBodyIsReportedAsAnIOError() throws Exception {
        // A chunked response with no body whose socket closes at the end, so the connection ends
        // before any body data arrives.
        failure = new MockResponse().removeHeader("Content-Length").setHeader("Transfer-Encoding", "chunked")
                .setSocketPolicy(SocketPolicy.DISCONNECT_AT_END);
        execute(3, "startDownloadTarget", "\"stage\"");
        JSONObject result = awaitResult();

        assertEquals(4, result.getInt("resultCode"));
        assertEquals(1000, result.getInt("detailCode"));
    }

    @Test
    public void aBrokenConnectionIsReportedAsANetworkError() throws Exception {
        broken = true;
        execute(3, "startDownloadTarget", "\"stage\"");
        JSONObject result = awaitResult();

        assertEquals(4, result.getInt("resultCode"));
        assertEquals(2000, result.getInt("detailCode"));
        // Cutting each body still uses the same three attempts as the 500 case.
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void pausingCancelsTheDownload() throws Exception {
        slow = true;
        execute(3, "startDownloadTarget", "\"stage\"");
        // 0.7 seconds into a transfer throttled to about three seconds, so the download is still
        // running when the pause arrives.
        host.waitFor(0.7);
        execute(4, "pauseDownload", "");

        assertEquals(6, awaitResult().getInt("resultCode"));
    }

    @Test
    public void aDownloadCancelledWhileQueuedReportsTheCancelAndCanBeStartedAgain() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // Another task holds AsyncTask's serial executor, so the download waits in its queue.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                }
                return null;
            }
        }.execute();
        // The finally block frees the blocking task even when an assertion fails, so later
        // AsyncTasks are not left stuck behind it.
        try {
            execute(3, "startDownloadTarget", "\"stage\"");
            // The pause arrives while the download task still waits in the executor queue.
            execute(4, "pauseDownload", "");
            assertEquals(6, awaitResult().getInt("resultCode"));
        } finally {
            release.countDown();
        }

        ShadowLog.clear();
        // After the release, a fresh start must run to completion, showing that the cancelled
        // queued task left no state blocking it.
        execute(5, "startDownloadTarget", "\"stage\"");
        assertEquals(3, awaitResult().getInt("resultCode"));
    }

    /**
     * Unity's call, then what the system does meanwhile (the service binding is asynchronous).
     */
    private void execute(int nonce, String method, String param) {
        application.execute(nonce, "NativeBackgroundDownload", method, param);
        host.pump();
    }

    private static List<String> events() {
        return UnityHost.unityMessages("FunObject.OnRequest");
    }

    private static JSONObject progress(String event) throws Exception {
        // Everything after the last "||" is parsed as JSON, as in
        // "...//updateDownloadResult||{...}".
        return new JSONObject(event.substring(event.lastIndexOf("||") + 2));
    }

    private JSONObject awaitResult() throws Exception {
        // 150 waits of 0.1 seconds give the download up to 15 seconds of host time before the test
        // fails.
        for (int i = 0; i < 150; i++) {
            host.waitFor(0.1);
            for (String event : events()) {
                // Events are scanned from the oldest, so the first result message ever seen is the
                // one returned.
                if (event.contains("//updateDownloadResult||"))
                    return progress(event);
            }
        }
        throw new AssertionError("no download result");
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 1234 is the notification id checked throughout this class.
        return shadowOf(manager).getNotification(1234);
    }
}
