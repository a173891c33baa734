/*
 * Holds a fixed string flag and a static, non-final long size.
 */
package com.norritra.android;

public final class Constants {
    public final static String FLAG = "SHA1";
    public static long SIZE = 2705238;
}
