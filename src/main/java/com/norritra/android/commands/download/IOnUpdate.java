package com.norritra.android.commands.download;

import com.norritra.android.commands.download.model.DownloadProgress;
import com.norritra.android.commands.download.model.DownloadResult;

/**
 * Callbacks made on the main thread through the service while a download runs.
 */
public interface IOnUpdate {

    /**
     * 다운로드 진척상황을 외부 클래스로 전달하기 위함
     */
    void onUpdateProgress(DownloadProgress progress);

    /**
     * 다운로드 결과를 외부 클래스로 전달하기 위함
     */
    void onEventDownloadResult(DownloadResult result);
}
