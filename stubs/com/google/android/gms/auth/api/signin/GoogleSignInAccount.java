/*
 * Stand-in for a signed-in Google account (see com.google.android.gms.auth.api.Auth).
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String serverAuthCode;
    private final String playerId;

    public GoogleSignInAccount(String id, String serverAuthCode, String playerId) {
        this.id = id;
        this.serverAuthCode = serverAuthCode;
        this.playerId = playerId;
    }

    public String getId() {
        return id;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    /** The Play Games player of this account, or null when the account has none. */
    public String getPlayerId() {
        return playerId;
    }
}
