/*
 * Stand-in for the platform SDK's forum player parameter (see ForumParameter).
 */
package com.zalvovan;

import org.json.JSONObject;

public class ForumPlayerParameter extends ForumParameter {
    public ForumPlayerParameter(JSONObject json) {
        super(json);
    }
}
