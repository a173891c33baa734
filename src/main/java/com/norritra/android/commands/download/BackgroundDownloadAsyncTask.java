package com.norritra.android.commands.download;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.norritra.android.commands.download.model.AsyncTaskInitializeInfo;
import com.norritra.android.commands.download.model.DownloadProgress;
import com.norritra.android.commands.download.model.DownloadResult;
import com.norritra.android.commands.download.model.DownloadTargetFileInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads every file of one target set in list order on a worker thread, resuming each from its
 * local length, and reports progress and the final result back to the service.
 */
public class BackgroundDownloadAsyncTask extends AsyncTask<AsyncTaskInitializeInfo, DownloadProgress, DownloadResult>
{
    private final String LOGDTAG = "BDTask";

    // StatusCode
    private final int DEFAULT = 0;
    private final int DOWNLOADING = 2;
    private final int DOWNLOAD_SUCCESS = 3;
    private final int DOWNLOAD_FAILED = 4;
    private final int DOWNLOAD_CANCELLED = 6;

    // 파일 버퍼 사이즈
    private final int BUFFER_SIZE = 100 * 1024;

    // ErrorCode
    private final int ErrorDiskFull = 61;
    private final int ErrorIOException = 1000;
    private final int ErrorNetworkException = 2000;
    private final int ErrorUnknown = 3000;
    private final int ErrorUnexpectedState = 4000;

    private static OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Written only by accIndex; the per-file position that is reported lives in
     * _downloadProgress.currentIndex.
     */
    private volatile int _currentIndex = 0;
    private volatile DownloadProgress _downloadProgress = null;

    private volatile AsyncTaskInitializeInfo _asyncTaskInitializeInfo = null;

    /**
     * The info is kept from the start, so a task cancelled while still queued can report to the
     * service.
     */
    public BackgroundDownloadAsyncTask(AsyncTaskInitializeInfo asyncTaskInitializeInfo)
    {
        _asyncTaskInitializeInfo = asyncTaskInitializeInfo;
    }

    private synchronized void accIndex()
    {
        ++_currentIndex;
    }

    /**
     * Returns null for an empty path; otherwise returns the File even if creating directories or
     * the file failed.
     */
    private synchronized File createOrGetFileInfo(String targetPath)
    {
        if (TextUtils.isEmpty(targetPath)) {
            return null;
        }

        File newFile = new File(targetPath);

        try {
            if (!newFile.exists()) {
                // 부모 디렉토리 생성
                new File(newFile.getParentFile().getAbsolutePath()).mkdirs();
                newFile.createNewFile();
            }
        } catch (Throwable e) {
            // 생성 실패는 무시하고 파일 객체를 그대로 돌려준다
        }

        return newFile;
    }

    /**
     * Resumes one file: bytes already on disk count as done, and only the remainder is requested
     * with a Range header.
     */
    private void downloadStartFromUrl(DownloadTargetFileInfo downloadTargetFileInfo) throws Exception {

        // 타겟 파일의 풀 패스를 만든다.
        String targetFile = _asyncTaskInitializeInfo.downloadTargetInfos.downloadRootPath + downloadTargetFileInfo.fileName;

        // 파일 생성(없을 경우)
        createOrGetFileInfo(targetFile);

        // 파일 객체 생성
        File compareFile = new File(targetFile);

        // 파일 시작 위치
        long fileOffset = compareFile.length();

        // 파일 사이즈와 다음 다운 받을 바이트 위치와 비교하여 작을 경우만 다운 시도
        if (fileOffset < downloadTargetFileInfo.fileSize) {

            // 다운로드 시작
            _downloadProgress.status = DOWNLOADING;

            // Adds the bytes already on disk so overall progress includes a resumed part; e.g. 40
            // KB on disk of a 100 KB file starts this file at 40 KB.
            _downloadProgress.currentSize += fileOffset;

            Request request = new Request.Builder()
                .url(_asyncTaskInitializeInfo.downloadTargetInfos.baseUrl + downloadTargetFileInfo.targetUrl)
                .addHeader("RANGE", "bytes=" + fileOffset + "-").build();

            Response response = okHttpClient.newCall(request).execute();

            // A failed status closes the body before throwing; doInBackground reports it as an
            // unknown error, not an IOException.
            if (response.isSuccessful() == false) {
                response.body().close();
                throw new Exception(response.message());
            }

            // A server that ignores the range answers 200 with the whole file, written from the
            // start.
            if (response.code() != HttpURLConnection.HTTP_PARTIAL) {
                _downloadProgress.currentSize -= fileOffset;
                fileOffset = 0;
            }

            // 파일을 쓰기 위한 random 접근
            try (RandomAccessFile bfw = new RandomAccessFile(compareFile, "rw")) {

                // 파일 쓰기 시작번지를 지정
                bfw.seek(fileOffset);

                // 원격 파일 읽기 시작
                InputStream is = response.body().byteStream();

                int readSize = 0;
                byte[] buffer = new byte[BUFFER_SIZE];

                // 읽기 전용 버퍼 스트림 생성
                try (BufferedInputStream bis = new BufferedInputStream(is)) {

                    // 실제 네트웍 통신 시작점
                    readSize = bis.read(buffer);
                    long publishTime = System.currentTimeMillis();
                    // Cancellation is checked once per buffer, so up to one buffer (100 KB) may
                    // still be written after cancel.
                    while (readSize != -1 && isCancelled() != true) {
                        
                        bfw.write(buffer, 0, readSize);

                        _downloadProgress.currentSize += readSize;

                        // 100ms 단위로 진행 상황 발행
                        if (System.currentTimeMillis() - publishTime > 100) {
                            publishTime = System.currentTimeMillis();
                            publishProgress(_downloadProgress);
                        }
                        readSize = bis.read(buffer);
                    }
                }

                response.body().close();
            } catch (IOException e) {
                throw e;
            }
        } else {
            // Skipped files still count their full size so currentSize keeps pace with totalSize.
            _downloadProgress.currentSize += downloadTargetFileInfo.fileSize;
        }

        // 100ms 단위로 발행되는 진행 상황을 마지막에는 꼭 업데이트
        publishProgress(_downloadProgress);
    }

    /**
     * Returns on the first cancel or failure; files already finished stay on disk and are skipped
     * on the next run.
     */
    @Override protected DownloadResult doInBackground(AsyncTaskInitializeInfo... params)
    {
        DownloadResult result = new DownloadResult();

        // 1. 변수 초기화
        _downloadProgress = new DownloadProgress();
        _downloadProgress.status = DOWNLOADING;

        _asyncTaskInitializeInfo = params[0];

        // 2. targetFile 리스트를 이용해서 전체 다운로드 해야될 조각 수를 설정한다.
        List<DownloadTargetFileInfo> fileList = _asyncTaskInitializeInfo.downloadTargetInfos.targetFileList;
        _downloadProgress.totalCount = fileList.size();

        // 3. 전체 데이터 사이즈 합산
        for (DownloadTargetFileInfo info : fileList) {
            // The sum is a long, so a total above 2 GB does not overflow here.
            _downloadProgress.totalSize += info.fileSize;
        }

        // 4. 리스트로 받은 정보를 이용하여 다운로드 시작
        for (DownloadTargetFileInfo fileInfo : fileList) {
            
            // 5. 현재 다운로드 위치
            _downloadProgress.currentIndex++;

            try {
                // Waits half a second before each file; an interrupt from cancel(true) lands here
                // as an InterruptedException and is reported as an unknown failure.
                Thread.sleep(500L);

                // 6. 다운로드 시작 (이어받기 포함)
                downloadStartFromUrl(fileInfo);

                // 다운로드 취소 되었는지 체크
                if (isCancelled()) {
                    _downloadProgress.status = DOWNLOAD_CANCELLED;

                    publishProgress(_downloadProgress);

                    // 다운로드 종료
                    result.resultCode = DOWNLOAD_CANCELLED;
                    result.message = "DOWNLOAD_CANCELLED";

                    return result;
                }
            } catch (IOException e) {
                _downloadProgress.status = DOWNLOAD_FAILED;
                publishProgress(_downloadProgress);

                result.resultCode = DOWNLOAD_FAILED;

                // 나머지 IOException
                int errCode = ErrorIOException;

                // Error kinds are matched on message text; a null message reads as "null".
                String errMessage = String.valueOf(e.getMessage());
                if (errMessage.contains("No space left"))
                {
                    errCode = ErrorDiskFull;
                }
                else if (errMessage.contains("unexpected end of stream") || errMessage.contains("Unable to resolve host") || errMessage.contains("Connection reset"))
                {
                    errCode = ErrorNetworkException;
                }

                result.detailCode = errCode;
                result.message = e.getMessage();

                return result;
            } catch (Exception e) {
                _downloadProgress.status = DOWNLOAD_FAILED;
                publishProgress(_downloadProgress);

                result.resultCode = DOWNLOAD_FAILED;
                result.detailCode = ErrorUnknown;

                result.message = e.getMessage();
                return result;
            }
        }

        _downloadProgress.status = DOWNLOAD_SUCCESS;
        publishProgress(_downloadProgress);
        result.resultCode = DOWNLOAD_SUCCESS;
        result.message = "DOWNLOAD_SUCCESS";

        return result;
    }

    /**
     * 현재는 모든 퍼블리싱 데이터를 사용하지 않는다.
     */
    @Override protected void onProgressUpdate(DownloadProgress... values)
    {
        // Runs on the main thread; the service is set by the constructor.
        _asyncTaskInitializeInfo.service.onProgressDownload(values[0]);
    }

    @Override protected void onPostExecute(DownloadResult result)
    {
        _asyncTaskInitializeInfo.service.OnCompleteDownload(result);
    }

    /**
     * A cancelled task calls this instead of onPostExecute, so the service gets a cancel result
     * either way.
     */
    @Override protected void onCancelled() {

        DownloadResult result = new DownloadResult();
        result.resultCode = DOWNLOAD_CANCELLED;
        result.message = "DOWNLOAD_CANCELLED";

        _asyncTaskInitializeInfo.service.OnCompleteDownload(result);
    }
}
