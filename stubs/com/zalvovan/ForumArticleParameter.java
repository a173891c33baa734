/*
 * Stand-in for the platform SDK's forum article parameter (see ForumParameter).
 */
package com.zalvovan;

import org.json.JSONObject;

public class ForumArticleParameter extends ForumParameter {
    public ForumArticleParameter(JSONObject json) {
        super(json);
    }
}
