/*
 * Stand-in for the platform SDK's PC authentication (see Result): there is no sign-in here, so it
 * answers a failure with no player and no token.
 */
package com.zalvovan;

public final class ZalvovanPC {
    public interface AuthenticateListener {
        void onAuthenticated(Result result, String playerID, String publicToken);
    }

    private ZalvovanPC() {
    }

    public static void authenticate(AuthenticateListener listener) {
        if (listener != null)
            listener.onAuthenticated(Result.failure("ZalvovanPC", "not signed in"), null, null);
    }
}
