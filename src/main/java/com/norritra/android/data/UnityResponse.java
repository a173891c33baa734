package com.norritra.android.data;

import com.norritra.android.Application;

/**
 * Unity's answer to a native request.
 */
public class UnityResponse {
    public int nonce;
    public String param;

    @Override
    public String toString() {
        // Nonce, DELEMTER, then param. A null param appears as the text "null".
        return nonce + Application.DELEMTER + param;
    }
}
