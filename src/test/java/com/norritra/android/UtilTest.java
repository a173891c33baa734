/*
 * Tests Util's hex encoding, its network check and its package lookup under Robolectric, with
 * network states set on the shadow ConnectivityManager.
 */
package com.norritra.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalvovan.war.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Test
    public void bytesToHexWritesTwoUpperCaseDigitsPerByte() {
        // 0x80 and 0xFF are negative as Java bytes yet print as 80 and FF, and 0x0F keeps its
        // leading zero.
        assertEquals("000FAB7F80FF", Util.bytesToHex(new byte[]{0, 0x0F, (byte) 0xAB, 0x7F, (byte) 0x80, (byte) 0xFF}));
        assertEquals("", Util.bytesToHex(new byte[0]));
    }

    @Test
    public void onlyAConnectedWifiOrMobileNetworkCounts() throws Exception {
        // The host is launched first since these Util calls take no context argument.
        UnityHost host = UnityHost.launch(null, null);
        ConnectivityManager manager = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        assertTrue(Util.isNetworkEnable());
        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING));
        // A mobile network that is still connecting counts as enabled.
        assertTrue(Util.isNetworkEnable());
        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_ETHERNET, NetworkInfo.State.CONNECTED));
        // A connected Ethernet network does not count; only Wi-Fi and mobile types do.
        assertFalse(Util.isNetworkEnable());
        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
        assertFalse(Util.isNetworkEnable());
        shadowOf(manager).setActiveNetworkInfo(null);
        // No active network at all yields false.
        assertFalse(Util.isNetworkEnable());
    }

    @Test
    public void isPackageExistedAsksThePackageManager() throws Exception {
        UnityHost host = UnityHost.launch(null, null);
        assertTrue(Util.isPackageExisted(host.app.getPackageName()));
        // A package name that is not installed yields false.
        assertFalse(Util.isPackageExisted("com.example.absent"));
    }

    private static NetworkInfo network(int type, NetworkInfo.State state) {
        // No detailed state, subtype 0 and available, so only type and state vary between cases.
        return ShadowNetworkInfo.newInstance(null, type, 0, true, state);
    }
}
