package com.norritra.android.commands.download.model;

import java.util.List;

/**
 * One target set from Unity: each file is fetched from baseUrl + targetUrl into
 * downloadRootPath + fileName.
 */
public class DownloadTargetInfos {
    public String targetKey;
    public String baseUrl;
    public String downloadRootPath;
    /**
     * Each entry is fetched to its own fileName under downloadRootPath.
     */
    public List<DownloadTargetFileInfo> targetFileList;
}
