package com.norritra.android.interfaces;

import com.norritra.android.data.UnityResponse;

/**
 * Receives Unity's answer to a native request, once.
 */
public interface UnityCallback {
    /**
     * A second reply under the same nonce is dropped before it reaches this.
     */
    void onResponse(UnityResponse response);
}
