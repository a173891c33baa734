/*
 * Sample command showing each channel to Unity. The constructor subscribes to the
 * onApplicationPause and unityEvent events. onUnityEvent parses the event parameter into TestData
 * and answers with a nativeEvent dispatch. callNative replies to Unity and then sends its own
 * request, whose reply arrives in a callback.
 */
package com.norritra.android.commands;

import com.norritra.android.Application;
import com.norritra.android.data.UnityRequest;
import com.norritra.android.data.UnityResponse;
import com.norritra.android.interfaces.NativeCommand;
import com.norritra.android.interfaces.UnityCallback;

public class NativeAOSSample extends NativeCommand {

    public NativeAOSSample() {
        this.addEventListener("onApplicationPause", new ExecuteListener() {
            @Override
            public void execute(UnityRequest request) {
                onApplicationPause(request.param);
            }
        });

        this.addEventListener("unityEvent", new ExecuteListener() {
            @Override
            public void execute(UnityRequest request) {
                onUnityEvent(request);
            }
        });
    }

    private void onApplicationPause(String isPause) {
        Application.log("[NativeAOSSample] onApplicationPause::" + isPause);
    }

    private void onUnityEvent(UnityRequest request) {
        Application.log("[NativeAOSSample] onUnityEvent:: " + request.param);

        // stringList and childList must each hold at least two entries, since index 1 is read from
        // both; fewer throws IndexOutOfBoundsException, and a null list throws
        // NullPointerException.
        TestData data = request.getParam(TestData.class);
        Application.log("[NativeAOSSample] onUnityEvent.intType:: " + data.intType);
        Application.log("[NativeAOSSample] onUnityEvent.longType:: " + data.longType);
        Application.log("[NativeAOSSample] onUnityEvent.boolType:: " + data.boolType);

        Application.log("[NativeAOSSample] onUnityEvent.stringType:: " + data.stringType);
        Application.log("[NativeAOSSample] onUnityEvent.stringList:: " + data.stringList.get(1));

        Application.log("[NativeAOSSample] onUnityEvent.childList:: " + data.childList.get(1).item);

        this.dispatchEvent("nativeEvent", "This event from Native");
    }

    public void callNative(UnityRequest request) {
        this.respond("callNative", "This is from native callback");

        // The callback only logs the reply Unity returns for NativeRequest.
        this.call("NativeRequest", null, new UnityCallback() {
            @Override
            public void onResponse(UnityResponse response) {
                Application.log(this,"callback::" + response);
            }
        });
    }
}
