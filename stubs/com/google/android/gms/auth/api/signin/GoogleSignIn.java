/*
 * Stand-in for Google's sign-in service (see com.google.android.gms.auth.api.Auth).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    /**
     * The activity is ignored in this stub, while the library's client is tied to it.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }
}
