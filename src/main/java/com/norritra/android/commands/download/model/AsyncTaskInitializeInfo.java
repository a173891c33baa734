package com.norritra.android.commands.download.model;

import com.norritra.android.commands.download.BackgroundDownloadService;

/**
 * What BackgroundDownloadAsyncTask downloads, and the service it reports to.
 */
public class AsyncTaskInitializeInfo {
    public DownloadTargetInfos downloadTargetInfos;
    /**
     * Progress and results of the set in downloadTargetInfos go to this service.
     */
    public BackgroundDownloadService service;
}
