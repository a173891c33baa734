/*
 * Device details that getDeviceData fills and sends to Unity as its reply.
 */
package com.norritra.android.commands;

class NativeData {
    public String defaultLanguage;
    public String downloadPath;
    public int deviceWidth;
    public int deviceHeight;
}
