/*
 * Runs a scripted session rather than a test case: it launches MainActivity with optional link
 * data and push extras taken from system properties, then reads the calls file line by line. Each
 * line is a JSON array whose first element either names a host action or, for any other value, a
 * class whose method is called with the remaining elements. ShadowLog.stream is swapped first, so
 * only the Unity log lines reach the console. Output lines are prefixed "> ", "unity> ",
 * "notification> ", "activity> " or "return> ".
 */
package com.zalvovan.war;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Unity's part, under Robolectric. Launches MainActivity (system properties "data", a
 * URI, and "extras", a JSON object, as a link or a push would give them), then performs the calls
 * file named by the system property "calls", one JSON array per line. Not part of the test run;
 * the README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Log lines are matched as "I/" + tag + ": ", so only info-level lines of UnityPlayer's tag
     * pass.
     */
    private static final String UNITY_LOG_PREFIX = "I/" + UnityPlayer.TAG + ": ";

    @Test
    public void run() throws Exception {
        final PrintStream console = System.out;
        // Only println(String) is overridden: Unity lines are printed with their prefix replaced
        // by "unity> ", and every other log line is dropped.
        ShadowLog.stream = new PrintStream(console, true) {
            @Override
            public void println(String line) {
                if (line != null && line.startsWith(UNITY_LOG_PREFIX))
                    console.println("unity> " + line.substring(UNITY_LOG_PREFIX.length()));
            }
        };

        String data = System.getProperty("data");
        String extras = System.getProperty("extras");
        // Missing properties give a launch with no URI and no extras, as in the
        // launch-without-data case.
        UnityHost host = UnityHost.launch(data == null ? null : Uri.parse(data),
                extras == null ? null : UnityHost.bundle(new JSONObject(extras)));

        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // Blank lines and lines starting with "#" after trimming are skipped, so the calls
            // file can hold comments.
            if (line.trim().isEmpty() || line.trim().startsWith("#"))
                continue;
            console.println("> " + line);
            JSONArray call = new JSONArray(line);
            switch (call.getString(0)) {
                case "wait":
                    // After the wait, every notification posted meanwhile and every started
                    // activity are printed; the loop drains the started activities until none is
                    // left.
                    host.waitFor(call.getDouble(1));
                    for (Notification notification : host.newNotifications())
                        console.println("notification> " + UnityHost.describe(notification));
                    Intent started;
                    while ((started = shadowOf(host.app).getNextStartedActivity()) != null)
                        console.println("activity> " + started);
                    break;
                case "layout":
                    host.layout();
                    break;
                case "cutout":
                    host.cutout(call.getInt(1), call.getInt(2), call.getInt(3), call.getInt(4));
                    break;
                case "pause":
                    host.pause();
                    break;
                case "resume":
                    host.resume();
                    break;
                case "destroy":
                    host.destroy();
                    break;
                case "result":
                    // optJSONObject gives null when index 2 is absent or not an object, and that
                    // null is what bundle receives.
                    host.result(call.getInt(1), UnityHost.bundle(call.optJSONObject(2)));
                    break;
                case "broadcast":
                    host.broadcast(call.getString(1), UnityHost.bundle(call.optJSONObject(2)));
                    break;
                case "service":
                    host.startService(call.getString(1), UnityHost.bundle(call.optJSONObject(2)));
                    break;
                case "job":
                    host.runJob(call.getString(1), UnityHost.persistableBundle(call.optJSONObject(2)));
                    break;
                default:
                    JSONArray args = new JSONArray();
                    // Arguments start at index 2, so ["Cls","m",1,"x"] calls m on Cls with
                    // [1,"x"].
                    for (int i = 2; i < call.length(); i++)
                        args.put(call.get(i));
                    console.println("return> " + host.call(call.getString(0), call.getString(1), args));
            }
        }
    }
}
