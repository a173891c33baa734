/*
 * Builds a JSON message for Unity. Every instance starts with a "handlerNum" entry and may get a
 * "result" object, followed by any named values added through put. Maps and iterables among those
 * values are converted recursively to JSON objects and arrays, and toString gives the serialized
 * text. JSON errors are printed and swallowed, so a message can end up with fewer entries than
 * were put.
 */
package com.zalvovan.unity;

import com.zalvovan.Result;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NMGMessage {
    JSONObject message;

    public NMGMessage(int handlerNum) {
        message = new JSONObject();
        putHandler(handlerNum);
    }

    public NMGMessage(int handlerNum, Result result) {
        message = new JSONObject();
        putHandler(handlerNum);
        putResult(result);
    }

    private void putHandler(int handlerNum) {
        try {
            message.put("handlerNum", handlerNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void putResult(Result result) {
        // A null result adds no "result" key; otherwise domain, code, detailCode and message are
        // nested under it.
        if(result != null) {
            JSONObject jsonResult = new JSONObject();
            try {
                jsonResult.put("domain", result.getDomain());
                jsonResult.put("code", result.getCode());
                jsonResult.put("detailCode", result.getDetailCode());
                jsonResult.put("message", result.getMessage());
                message.put("result", jsonResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void put(String name, Object value) {
        // Null values are skipped, so the name keeps any value it already had.
        if(value != null) {
            try {
                message.put(name, toJSON(value));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts nested collections depth first: a Map becomes a JSONObject keyed by each key's
     * toString, an Iterable becomes a JSONArray in iteration order, and anything else is returned
     * as is. For example, a map {1: [a, b]} becomes {"1": ["a","b"]}.
     */
    private Object toJSON(Object object) {
        if (object instanceof Map) {
            JSONObject json = new JSONObject();
            Map map = (Map) object;
            for (Object key : map.keySet()) {
                try {
                    json.put(key.toString(), toJSON(map.get(key)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return json;
        } else if (object instanceof Iterable) {
            JSONArray json = new JSONArray();
            for (Object item : (Iterable) object) {
                json.put(toJSON(item));
            }
            return json;
        } else {
            return object;
        }
    }

    @Override
    public String toString() {
        return message.toString();
    }
}
