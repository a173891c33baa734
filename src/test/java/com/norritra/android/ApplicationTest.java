/*
 * Tests Application's routing between Unity and commands, reading what UnityHost captured per
 * Unity target: FunObject.Callback for answers, FunObject.OnRequest for native requests,
 * FunObject.NativeLog for logs. Requests read nonce||Command//method||param and answers
 * nonce||value.
 */
package com.norritra.android;

import com.norritra.android.data.UnityResponse;
import com.zalvovan.war.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    private static final String EVENT = "{\"intType\":1,\"longType\":2,\"boolType\":true,\"stringType\":\"s\","
            + "\"stringList\":[\"a\",\"b\"],\"childList\":[{\"item\":\"c0\"},{\"item\":\"c1\"}]}";

    private final Application application = Application.getInstance();

    @Before
    public void launch() throws Exception {
        // Application is a singleton, so without clearing, listeners and callbacks from earlier
        // tests would fire here.
        Application.eventMap.clear();
        application._dicResponse.clear();
        UnityHost.launch(null, null);
    }

    @Test
    public void callNativeAnswersAndUnitysReplyReachesTheStoredCallbackOnce() {
        application.addCommand("NativeAOSSample");
        // callNative answers at once under nonce 7 and also sends its own request to Unity, whose
        // nonce is parsed below.
        application.execute(7, "NativeAOSSample", "callNative", "");

        assertEquals(Arrays.asList("7||\"This is from native callback\""), UnityHost.unityMessages("FunObject.Callback"));
        String request = UnityHost.unityMessages("FunObject.OnRequest").get(0);
        assertTrue(request.endsWith("||NativeAOSSample//NativeRequest||"));
        int key = Integer.parseInt(request.substring(0, request.indexOf("||")));

        // Two replies with one key: the stored callback runs for the first and is removed, so the
        // second is dropped.
        application.execute(key, "NativeAOSSample", "$callback", "\"ok\"");
        application.execute(key, "NativeAOSSample", "$callback", "\"again\"");
        assertEquals(Arrays.asList("[] callback::" + key + "||\"ok\""), logsContaining("callback::"));
    }

    @Test
    public void unityEventsReachEveryListenerOfThatEvent() {
        application.addCommand("NativeAOSSample");
        // Loading the command twice registers its listener twice, so every event below is handled
        // twice.
        application.addCommand("NativeAOSSample");

        // A null command name routes the call to the listeners of that event name.
        application.execute(1, null, "unityEvent", EVENT);
        assertEquals(2, logsContaining("onUnityEvent.childList:: c1").size());
        assertEquals(Arrays.asList("-1||NativeAOSSample//nativeEvent||\"This event from Native\"",
                "-1||NativeAOSSample//nativeEvent||\"This event from Native\""), UnityHost.unityMessages("FunObject.OnRequest"));

        application.execute(2, null, "onApplicationPause", "true");
        assertEquals(2, logsContaining("onApplicationPause::true").size());

        // An event without listeners does nothing and logs nothing.
        application.execute(3, null, "noListener", "");
        assertEquals(0, logsContaining("noListener").size());
    }

    @Test
    public void unknownCommandsAndMethodsAreLoggedAsErrors() {
        application.addCommand("NoSuchCommand");
        application.addCommand("NativeAOSSample");
        application.execute(1, "NoSuchCommand", "run", "");
        application.execute(2, "NativeAOSSample", "noSuchMethod", "");

        List<String> errors = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.type == android.util.Log.ERROR)
                errors.add(item.msg);
        }
        // Three errors: addCommand's ClassNotFoundException, then execute's missing command, then
        // NativeCommand's missing method, the last two with the [FunAndroid] prefix.
        assertEquals(3, errors.size());
        assertTrue(errors.get(0).contains("ClassNotFoundException"));
        assertEquals("[FunAndroid] Command not found - NoSuchCommand", errors.get(1));
        assertEquals("[FunAndroid] Method not found - NativeAOSSample.noSuchMethod", errors.get(2));
    }

    @Test
    public void aReplyWithAnUnknownNonceIsDropped() {
        application.addCommand("NativeAOSSample");
        application.execute(999, "NativeAOSSample", "$callback", "\"late\"");
        assertEquals(0, logsContaining("callback::").size());
    }

    @Test
    public void noncesSkipPendingRequestsAndWrapBeforeTurningNegative() throws Exception {
        // Reaches the private _nonce field by name, so renaming it breaks this test.
        Field next = Application.class.getDeclaredField("_nonce");
        next.setAccessible(true);
        next.setInt(application, Integer.MAX_VALUE - 2);

        application.request("C", "first", null, this::ignore);
        application.request("C", "second", null, this::ignore);
        application._dicResponse.put(1, this::ignore);
        application.request("C", "third", null, this::ignore);
        application.request("C", "fourth", null, this::ignore);
        application.request("C", "noCallback", null, null);

        // Trace: first gets MAX-2, second MAX-1, then the counter goes to 0 rather than MAX; 1 is
        // skipped because _dicResponse holds it, so fourth gets 2, and a request without callback
        // goes out under -1.
        assertEquals(Arrays.asList((Integer.MAX_VALUE - 2) + "||C//first||", (Integer.MAX_VALUE - 1) + "||C//second||",
                "0||C//third||", "2||C//fourth||", "-1||C//noCallback||"), UnityHost.unityMessages("FunObject.OnRequest"));
    }

    private void ignore(UnityResponse response) {
    }

    static List<String> logsContaining(String text) {
        List<String> found = new ArrayList<>();
        // Only NativeLog messages are searched, where command logs reach Unity.
        for (String message : UnityHost.unityMessages("FunObject.NativeLog")) {
            if (message.contains(text))
                found.add(message);
        }
        return found;
    }
}
