/*
 * Stand-in for the platform SDK's forum character parameter (see ForumParameter).
 */
package com.zalvovan;

import org.json.JSONObject;

public class ForumCharacterParameter extends ForumParameter {
    public ForumCharacterParameter(JSONObject json) {
        super(json);
    }
}
