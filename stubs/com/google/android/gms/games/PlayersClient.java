/*
 * Stand-in for Google Play Games' players client: the current player is the signed-in account's
 * player, or null when the account has none.
 */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult(account.getPlayerId() == null ? null : new Player(account.getPlayerId()));
    }
}
