/*
 * Asks the information command for device data and compares the answer on FunObject.Callback with
 * the locale, a download path ending in /Download, and the content view's width and height. It
 * then shows that a layout pass and a top cutout of 80 each send exactly one event to
 * FunObject.OnRequest, both with nonce -1.
 */
package com.norritra.android.commands;

import android.view.View;

import com.norritra.android.Application;
import com.zalvovan.war.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NativeInformationTest {
    @Test
    public void deviceDataIsAnsweredAndLayoutAndCutoutChangesAreSentAsEvents() throws Exception {
        UnityHost host = UnityHost.launch(null, null);
        Application.getInstance().addCommand("NativeInformation");
        Application.getInstance().execute(4, "NativeInformation", "getDeviceData", "");

        String reply = UnityHost.unityMessages("FunObject.Callback").get(0);
        assertTrue(reply.startsWith("4||"));
        // Skips the "4||" prefix; the nonce is one digit.
        JSONObject data = new JSONObject(reply.substring(3));
        View content = host.activity().findViewById(android.R.id.content);
        assertEquals(Locale.getDefault().getLanguage(), data.getString("defaultLanguage"));
        assertTrue(data.getString("downloadPath").endsWith("/Download"));
        assertEquals(content.getWidth(), data.getInt("deviceWidth"));
        assertEquals(content.getHeight(), data.getInt("deviceHeight"));

        host.layout();
        // The second argument becomes the top inset, as the expected safe-area JSON with top 80
        // shows.
        host.cutout(0, 80, 0, 0);
        List<String> events = UnityHost.unityMessages("FunObject.OnRequest");
        // The exact list means nothing else was sent: layout gives a keyboard height of 0.0, and
        // the cutout gives the safe area.
        assertEquals(Arrays.asList("-1||NativeInformation//EventChangeKeyboardHeight||0.0",
                "-1||NativeInformation//EventSafeAreaSetted||{\"left\":0,\"right\":0,\"top\":80,\"bottom\":0}"), events);
    }
}
