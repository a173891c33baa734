/*
 * Bridges Unity and native Android code through one singleton. Unity calls execute with a nonce, a
 * command name, a method and a parameter. Named commands are created by reflection in addCommand
 * and looked up in _commandMap, while a null command name fans an event out to the listeners in
 * the static eventMap. Native code calls Unity through request, which stores a callback under a
 * fresh nonce in _dicResponse until Unity answers with method "$callback", and through respond.
 * Outgoing messages go to the Unity object "FunObject" as fields joined by DELEMTER.
 */
package com.norritra.android;

import android.util.Log;

import com.google.gson.Gson;
import com.norritra.android.data.UnityRequest;
import com.norritra.android.data.UnityResponse;
import com.norritra.android.interfaces.NativeCommand;
import com.norritra.android.interfaces.UnityCallback;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;

public class Application {
    public static final String DELEMTER = "||";
    /**
     * Static map from event name to listeners; execute runs them in list order when the command
     * name is null.
     */
    public static HashMap<String, List<NativeCommand.ExecuteListener>> eventMap = new HashMap<>();

    private static Boolean initialized = false;
    private static Gson _json = new Gson();

    private static class SingletonHolder {
        public static final Application INSTANCE = new Application();
    }

    public static Boolean getInitialized() {
        return initialized;
    }

    public static Application getInstance() {

        return SingletonHolder.INSTANCE;
    }

    public static Gson getJson() {
        return _json;
    }

    private int _nonce = 0;
    private HashMap<String, NativeCommand> _commandMap = new HashMap<String, NativeCommand>();

    /**
     * Callbacks waiting for a Unity reply, keyed by the nonce sent in request; an entry is removed
     * once its "$callback" arrives.
     */
    public HashMap<Integer, UnityCallback> _dicResponse = new HashMap<Integer, UnityCallback>();

    private Application() {
    }

    /**
     * Returns the current counter, then moves the counter to the next value that is not a pending
     * key, wrapping to 0 at Integer.MAX_VALUE. Example: counter 5 with keys 6 and 7 pending
     * returns 5 and leaves the counter at 8.
     */
    private int getNonce() {
        int nonce = _nonce++;

        if (_nonce == Integer.MAX_VALUE)
            _nonce = 0;

        while (true) {
            if (!_dicResponse.containsKey(_nonce))
                break;

            _nonce++;

            if (_nonce == Integer.MAX_VALUE)
                _nonce = 0;
        }

        return nonce;
    }

    public static void log(Object target, String msg) {
        log("[" + target.getClass().getSimpleName() + "] " + msg, false);
    }

    public static void log(String msg) {
        log(msg, false);
    }

    public static void log(String msg, Boolean error) {
        // Unity receives the message before the prefix is added; only logcat sees the
        // "[FunAndroid]" tag.
        UnityPlayer.UnitySendMessage("FunObject", "NativeLog", msg);
        msg = "[FunAndroid] " + msg;

        if (error)
            Log.e("Unity", msg);
        else
            Log.d("Unity", msg);
    }

    public void addCommand(String commandName) {
        String msg = "";

        try {
            // The command must be a class in the commands package with a public no-argument
            // constructor. A repeated name replaces the earlier instance, and on failure nothing
            // is registered and the error is logged.
            String className = "com.norritra.android.commands." + commandName;

            NativeCommand instance = (NativeCommand) Class.forName(className).newInstance();

            _commandMap.put(commandName, instance);

            log("addCommand - " + className);
            return;
        } catch (ClassNotFoundException e) {
            msg = e.toString();
        } catch (IllegalAccessException e) {
            msg = e.toString();
        } catch (InstantiationException e) {
            msg = e.toString();
        }

        log(msg, true);
    }

    public void execute(int nonce, String klass, String method, String param) {
        UnityRequest request = UnityRequest.get(nonce, method, param);

        if (_commandMap.containsKey(klass)) {
            log("request - Command: " + klass + ", Method: " + method + ", Param: " + param);

            // A reply to an earlier request only reaches its callback when klass is a registered
            // command; an unknown nonce is ignored.
            if (method.equals("$callback")) {
                UnityResponse response = new UnityResponse();
                response.nonce = nonce;
                response.param = param;

                if (_dicResponse.containsKey(nonce)) {
                    _dicResponse.get(nonce).onResponse(response);
                    _dicResponse.remove(nonce);
                }
            } else
                _commandMap.get(klass).execute(request);
        } else if (klass == null) {
            if (eventMap.containsKey(method)) {
                log("event - Type: " + method + ", Param: " + param);

                for (NativeCommand.ExecuteListener listener : eventMap.get(method))
                    listener.execute(request);
            }
        } else {
            log("Command not found - " + klass, true);
        }
    }

    public void initialize() {
        log("[Android Initialized: v0.0.1]");
        initialized = true;
    }

    public void request(String commandName, String method, Object param, UnityCallback callback) {
        // Example: nonce 3, command Cmd, method Do and a null param send "3||Cmd//Do||"; without a
        // callback the key is -1.
        String json = commandName + "//" + method + DELEMTER + (param == null ? "" : _json.toJson(param));

        int key = -1;

        if (callback != null) {
            key = getNonce();
            _dicResponse.put(key, callback);
        }

        UnityPlayer.UnitySendMessage("FunObject", "OnRequest", Integer.toString(key) + DELEMTER + json);
    }

    public void respond(int nonce, String msg) {
        log("response - " + msg);

        if (msg == null)
            msg = "";

        UnityPlayer.UnitySendMessage("FunObject", "Callback", Integer.toString(nonce) + DELEMTER + msg);
    }
}
