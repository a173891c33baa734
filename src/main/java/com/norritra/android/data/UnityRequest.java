package com.norritra.android.data;

import com.norritra.android.Application;

/**
 * One call from Unity: the nonce its answer goes back under, the method and its JSON parameter.
 */
public class UnityRequest {
    public int nonce;
    public String method;
    public String param;

    public static UnityRequest get(int nonce, String method, String param) {
        UnityRequest request = new UnityRequest();
        request.nonce = nonce;
        request.method = method;
        request.param = param;
        return request;
    }

    /**
     * Parses param into type on every call, and nothing is cached.
     */
    public <T> T getParam(Class<T> type) {
        return Application.getJson().fromJson(param, type);
    }

    public void respond(Object value) {
        // A null value is passed on as null instead of being serialized.
        Application.getInstance().respond(nonce, value == null ? null : Application.getJson().toJson(value));
    }
}
