package com.norritra.android.commands.download.model;

/**
 * Progress of one target set, sent to Unity as JSON; currentIndex is 1-based.
 */
public class DownloadProgress {
    public int status;
    /**
     * The first file reports 1 and the last reports totalCount.
     */
    public int currentIndex;
    public int totalCount;
    public long currentSize;
    public long totalSize;
}
