/*
 * One file entry of a DownloadTargetInfos set, with its size.
 */
package com.norritra.android.commands.download.model;

public class DownloadTargetFileInfo {
    public String fileName;
    public String targetUrl;
    public long fileSize;
}
