package com.norritra.android.commands.download.model;

/**
 * Notification titles for the background download.
 */
public class InitializeInfo {
    public String titleDownloading;
    /**
     * These are shown while downloading, when stopped and when complete.
     */
    public String titleStop;
    public String titleComplete;
}
