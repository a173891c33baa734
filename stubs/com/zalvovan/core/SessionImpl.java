/*
 * Stand-in for the platform SDK's session (see com.zalvovan.Result): the session's values come from
 * the platform's server, which is not here, so none is set.
 */
package com.zalvovan.core;

public class SessionImpl {
    private static final SessionImpl instance = new SessionImpl();

    public static SessionImpl getInstance() {
        return instance;
    }

    public String getUrl(String key) {
        return null;
    }
}
