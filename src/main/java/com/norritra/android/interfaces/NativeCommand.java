/*
 * Routes Unity's requests to a command's methods by reflection and lets the command reply, raise
 * events or call Unity. execute finds the public method named by the request, records the request
 * as pending under that name, then invokes it; respond later removes it and answers under the
 * request's nonce. Listeners go into the static Application.eventMap shared by every command,
 * while dispatchEvent and call send requests named by the command's simple class name.
 */
package com.norritra.android.interfaces;

import com.norritra.android.Application;
import com.norritra.android.data.UnityRequest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the commands that Application.addCommand loads: Unity's requests call the public
 * method of the same name, taking the UnityRequest.
 */
public abstract class NativeCommand {
    public interface ExecuteListener {
        void execute(UnityRequest request);
    }

    /**
     * Requests still waiting for respond, by method name.
     */
    private final HashMap<String, UnityRequest> _pendingRequests = new HashMap<>();

    protected void addEventListener(String event, ExecuteListener listener) {
        List<ExecuteListener> listeners = Application.eventMap.get(event);
        if (listeners == null) {
            listeners = new ArrayList<>();
            Application.eventMap.put(event, listeners);
        }
        listeners.add(listener);
    }

    protected void dispatchEvent(String event, Object value) {
        Application.getInstance().request(getClass().getSimpleName(), event, value, null);
    }

    protected void call(String method, Object param, UnityCallback callback) {
        Application.getInstance().request(getClass().getSimpleName(), method, param, callback);
    }

    /**
     * Answers the pending request of that method; nothing is sent when none is pending.
     */
    protected void respond(String method, Object value) {
        // Removing first means a second respond for the same method sends nothing.
        UnityRequest request = _pendingRequests.remove(method);
        if (request != null)
            request.respond(value);
    }

    public void execute(UnityRequest request) {
        Method method;
        try {
            method = getClass().getMethod(request.method, UnityRequest.class);
        } catch (NoSuchMethodException e) {
            Application.log("Method not found - " + getClass().getSimpleName() + "." + request.method, true);
            return;
        }

        // Stored before invoking so the method can respond from inside the call; one request is
        // kept per method name, so a newer one replaces an unanswered older one.
        _pendingRequests.put(request.method, request);
        try {
            method.invoke(this, request);
        } catch (IllegalAccessException e) {
            Application.log(e.toString(), true);
        } catch (InvocationTargetException e) {
            // Logs the exception the command method threw rather than the reflection wrapper.
            Application.log(e.getCause().toString(), true);
        }
    }
}
