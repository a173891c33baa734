/*
 * Static helpers for hex encoding of byte arrays, a Wi-Fi or mobile connectivity check, and an
 * installed-package lookup; the last two go through UnityPlayer.currentActivity.
 */
package com.norritra.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.unity3d.player.UnityPlayer;

public class Util {

  public static String bytesToHex(byte[] bytes) {
    char[] hexChars = new char[bytes.length * 2];

    for (int j = 0; j < bytes.length; j++) {
      // Masking drops sign extension so each byte maps to two uppercase digits, high nibble first:
      // byte -1 gives "FF" and byte 10 gives "0A".
      int v = bytes[j] & 0xFF;
      hexChars[j * 2] = hexArray[v >>> 4];
      hexChars[j * 2 + 1] = hexArray[v & 0x0F];
    }

    return new String(hexChars);
  }

  protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();

  public static boolean isNetworkEnable() {
    ConnectivityManager cm =
        (ConnectivityManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo netInfo = cm.getActiveNetworkInfo();

    // if network is connected
    if (netInfo != null) {
      // Only Wi-Fi or mobile networks that are connected or connecting count; any other network
      // type returns false.
      if (netInfo.getType() == ConnectivityManager.TYPE_WIFI && netInfo.isConnectedOrConnecting())
        return true;
      if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE && netInfo.isConnectedOrConnecting())
        return true;

    }

    return false;
  }

  /**
   * @param packageName 앱 패키지이름으로 넣어준다.
   */
  public static boolean isPackageExisted(String packageName) {
    PackageManager pm = UnityPlayer.currentActivity.getPackageManager();

    try {
      // NameNotFoundException is the only signal that the package is not installed.
      pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
    return true;
  }
}
