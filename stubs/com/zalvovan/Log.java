/*
 * Stand-in for the platform SDK's logger (the maker's SDK can't be had): writes to Android's log.
 */
package com.zalvovan;

public final class Log {
    private Log() {
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }
}
