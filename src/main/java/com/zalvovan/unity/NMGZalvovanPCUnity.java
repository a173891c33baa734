/*
 * Starts ZalvovanPC authentication. When the caller supplies a nonzero handler number, it returns
 * the outcome as one NMGMessage carrying the Result, player ID and public token.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.ZalvovanPC;
import com.zalvovan.Result;

public class NMGZalvovanPCUnity
{
    public static final String VERSION = "1.0.2.4000";

    private static final String TAG = NMGZalvovanPCUnity.class.getSimpleName();

    public static void nmg_zalvovanPC_authenticate(final int handlerNum)
    {
        Log.i(TAG, "nmg_zalvovanPC_authenticate");

        // A handlerNum of 0 passes a null listener, so this code sends no message back for the
        // call.
        if (handlerNum == 0) {
            ZalvovanPC.authenticate(null);
        } else {
            ZalvovanPC.authenticate(new ZalvovanPC.AuthenticateListener() {
                @Override
                public void onAuthenticated(Result result, String playerID, String publicToken) {
                    NMGMessage msg = new NMGMessage(handlerNum, result);
                    msg.put("playerID", playerID);
                    msg.put("publicToken", publicToken);
                    NMGUnityPlayer.sendMessage(msg);
                }
            });
        }
    }
}
