/*
 * Shared base of the platform SDK's forum parameter stand-ins (see Result): each keeps the JSON it
 * was given (null is an empty object).
 */
package com.zalvovan;

import org.json.JSONObject;

public class ForumParameter {
    private final JSONObject json;

    ForumParameter(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public JSONObject toJSONObject() {
        return json;
    }

    String getString(String key) {
        return json.optString(key, null);
    }
}
