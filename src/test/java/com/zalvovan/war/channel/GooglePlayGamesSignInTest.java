/*
 * Drives the Google Play Games sign-in bridge through UnityHost the way Unity would. Sign-in,
 * sign-out and revoke are called on CustomUnityProtocol, and sign-in results are fed back through
 * the activity's onActivityResult. Unity's answers are read from the GOOGLE_PLAY_GAMES_INFO
 * messages, and each check inspects the data object of the last one. The account helper builds the
 * extras a result carries; with a null player id the key is still put, with a null value.
 */
package com.zalvovan.war.channel;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.zalvovan.war.MainActivityTest;
import com.zalvovan.war.UnityHost;
import com.zalvovan.war.util.CustomUnityProtocol;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesSignInTest {
    private static final String PROTOCOL = CustomUnityProtocol.class.getName();

    @Test
    public void signInOpensTheSignInScreenAndItsResultReachesUnity() throws Exception {
        UnityHost host = UnityHost.launch(null, null);
        host.call(PROTOCOL, "GooglePlayGamesSignIn");

        // The sign-in call must have started an activity for a result; its request code is the one
        // later fed back through result.
        ShadowActivity.IntentForResult started = shadowOf(host.activity()).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, started.intent.getAction());
        assertEquals(GooglePlayGamesSignIn.RC_GET_AUTH_CODE, started.requestCode);

        // The expected values come from account("player-9"); "auth-1" is its serverAuthCode.
        host.result(started.requestCode, account("player-9"));
        JSONObject info = lastInfo();
        assertTrue(info.getBoolean("isSuccess"));
        assertEquals("auth-1", info.getString("authCode"));
        assertEquals("player-9", info.getString("googleId"));
    }

    @Test
    public void aFailedSignInReportsTheFallbackMessageAndKeepsTheEarlierAuthCode() throws Exception {
        UnityHost host = UnityHost.launch(null, null);
        // The first result succeeds and carries "auth-1"; the empty bundle then has no account,
        // and the failure answer is expected to still hold that earlier code.
        host.result(GooglePlayGamesSignIn.RC_GET_AUTH_CODE, account("player-9"));
        host.result(GooglePlayGamesSignIn.RC_GET_AUTH_CODE, new Bundle());

        JSONObject info = lastInfo();
        assertFalse(info.getBoolean("isSuccess"));
        assertEquals(host.app.getString(com.zalvovan.warlib.R.string.signin_other_error), info.getString("statusMsg"));
        assertEquals("auth-1", info.getString("authCode"));
    }

    @Test
    public void anAccountWithoutAPlayerSendsNoAnswer() throws Exception {
        UnityHost host = UnityHost.launch(null, null);
        host.result(GooglePlayGamesSignIn.RC_GET_AUTH_CODE, account(null));
        // An account whose playerId is null is expected to produce no GOOGLE_PLAY_GAMES_INFO
        // message at all.
        assertEquals(0, infos().size());
    }

    @Test
    public void signOutAndRevokeComplete() throws Exception {
        UnityHost host = UnityHost.launch(null, null);
        host.call(PROTOCOL, "GooglePlayGamesSignOut");
        host.call(PROTOCOL, "GooglePlayGamesRevokeAccess");

        // Only the last two entries under the tag are checked, so log lines written earlier do not
        // matter; their order follows the order of the two calls.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(GooglePlayGamesSignIn.TAG);
        assertEquals("signOut()", logs.get(logs.size() - 2).msg);
        assertEquals("revokeAccess()", logs.get(logs.size() - 1).msg);
    }

    private static Bundle account(String playerId) {
        Bundle extras = new Bundle();
        extras.putString("accountId", "account-1");
        extras.putString("serverAuthCode", "auth-1");
        extras.putString("playerId", playerId);
        return extras;
    }

    private static List<String> infos() {
        return MainActivityTest.messages("GOOGLE_PLAY_GAMES_INFO");
    }

    private static JSONObject lastInfo() throws Exception {
        List<String> found = infos();
        // Each message is a JSON object whose "data" member is returned; with no message found,
        // get(-1) throws.
        return new JSONObject(found.get(found.size() - 1)).getJSONObject("data");
    }
}
