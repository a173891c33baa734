/*
 * Stand-in for the platform SDK's forum guild parameter (see ForumParameter).
 */
package com.zalvovan;

import org.json.JSONObject;

public class ForumGuildParameter extends ForumParameter {
    public ForumGuildParameter(JSONObject json) {
        super(json);
    }
}
