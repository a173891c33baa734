package com.norritra.android.commands.download.model;

/**
 * Outcome of one target set, sent to Unity as JSON.
 */
public class DownloadResult {
    /**
     * detailCode refines resultCode, and message is meant for display or logs.
     */
    public int resultCode;
    public int detailCode;
    public String message;
}
