/*
 * Stand-in for Google's sign-in service (not served; its sign-in screen can't run here). The
 * result is read from the Intent that the host returns to onActivityResult: an account id in its
 * extras ("accountId", with "serverAuthCode" and "playerId") is a signed-in account; no account is
 * a failure with no status message.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    public static final class SignInApi {
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            Bundle extras = data == null ? null : data.getExtras();
            if (extras == null || extras.getString("accountId") == null) {
                return new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
            }
            GoogleSignInAccount account = new GoogleSignInAccount(extras.getString("accountId"),
                    extras.getString("serverAuthCode"), extras.getString("playerId"));
            return new GoogleSignInResult(account, new Status(CommonStatusCodes.SUCCESS));
        }
    }
}
