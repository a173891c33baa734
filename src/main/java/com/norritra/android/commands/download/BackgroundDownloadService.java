/*
 * Runs a bound foreground service that downloads named sets of files, one set at a time, and
 * mirrors progress in a single notification. A caller binds, takes the instance from the binder,
 * calls initialize, registers sets with addTargetInfos and starts one with startDownload. That set
 * goes to a BackgroundDownloadAsyncTask, which reports back on the main thread through
 * onProgressDownload and OnCompleteDownload. A failed set is restarted until MAX_RETRY_COUNT
 * failures, and the count is cleared once progress passes the failed file. Removing the app's task
 * marks the activity destroyed, resets state and stops the service, after which callbacks are
 * ignored.
 */
package com.norritra.android.commands.download;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.norritra.android.commands.NativeBackgroundDownload;
import com.norritra.android.commands.download.model.AsyncTaskInitializeInfo;
import com.norritra.android.commands.download.model.DownloadProgress;
import com.norritra.android.commands.download.model.DownloadResult;
import com.norritra.android.commands.download.model.DownloadTargetInfos;
import com.norritra.android.commands.download.model.InitializeInfo;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class BackgroundDownloadService extends Service {

    private final String LOGDTAG = "BDService";

    // 진행률을 나타내기 위한 최대 값
    private final int PROGRESS_MAX = 100;

    // Error나 더이상 진행할 수 없는 경우 복원 재시도 횟수
    private final int MAX_RETRY_COUNT = 3;

    // StatusCode
    private final int DOWNLOAD_SUCCESS = 3;
    private final int DOWNLOADING = 2;
    private final int DOWNLOAD_CANCELLED = 6;

    // 다운로드에 사용되는 노티피케이션 ID
    private final int DOWNLOAD_NOTI_ID = 1234;
    String STOP_CHANNEL_ID = null;
    String PROGRESS_CHANNEL_ID = null;

    /**
     * Index of the file that was in progress at the last failure; 0 means none recorded, so every
     * progress report clears the error count.
     */
    private int _errorIndex = 0;

    /**
     * Holds the last reported progress, copied field by field; its status is also the guard in
     * startDownload against starting a second task.
     */
    private DownloadProgress _progressInfo = new DownloadProgress();

    private BackgroundDownloadBinder _binder = new BackgroundDownloadBinder();

    /**
     * Cleared in OnCompleteDownload so that the next startDownload, including a retry, builds a
     * fresh task, since an AsyncTask can execute only once.
     */
    private BackgroundDownloadAsyncTask _downloadAsyncTask = null;

    private NotificationManagerCompat _notificationManager = null;

    private IOnUpdate _progressUpdater = null;

    // 설정된 타이틀 목록들
    private String _titleDownloading = "";
    private String _titleStop = "";
    private String _titleComplete = "";

    // 현재 다운로드 중인 키 값
    private String _currentDownloadKey = "";

    // 동일키 값으로 실패 했을때 재 시도 횟수
    private int _errCount = 0;

    // 다운로드에 필요한 정보 키 / 값
    Map<String, DownloadTargetInfos> _dicTargets = new HashMap<String, DownloadTargetInfos>();

    /**
     * Set only at the end of initialize and cleared by reset; startDownload and onProgressDownload
     * do nothing while it is false.
     */
    private Boolean _isInitialize = false;
    private Boolean _isActivityDestroyed = false;

    /**
     * Integer percent, multiplying before dividing so small fractions survive, e.g. 250 of 1000
     * gives 250 * 100 / 1000 = 25. The overload below passes 0 and 0 whenever either size is zero,
     * so the early return covers that case.
     */
    private int calcPercent(int currentSize, int totalSize)
    {
        if (currentSize == 0)
            return 0;

        return currentSize * PROGRESS_MAX / totalSize;
    }

    private int calcPercent(DownloadProgress downloadProgress)
    {
        if (downloadProgress == null)
            return 0;

        int currentSize = 0;
        int totalSize = 0;

        if (downloadProgress.currentSize != 0 && downloadProgress.totalSize != 0)
        {
            // Sizes are divided by 1000 before the int cast, e.g. 1,500,000 of 3,000,000 bytes
            // becomes 1500 * 100 / 3000 = 50.
            currentSize = (int)(downloadProgress.currentSize / 1000);
            totalSize = (int)(downloadProgress.totalSize / 1000);
        }

        return calcPercent(currentSize, totalSize);
    }

    /**
     * Tapping the notification brings up the current Unity activity's class with SINGLE_TOP, so a
     * running instance is reused; UnityPlayer.currentActivity must be set.
     */
    private NotificationCompat.Builder createBuilderProgress(String title, int percent)
    {
        String channelId = PROGRESS_CHANNEL_ID;

        Activity activity = UnityPlayer.currentActivity;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(BackgroundDownloadService.this, channelId);
        Intent notificationIntent = new Intent(BackgroundDownloadService.this, activity.getClass());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        builder.setContentTitle(title).setContentText(percent + "%")
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setSmallIcon(activity.getApplicationInfo().icon)
                .setProgress(PROGRESS_MAX, percent, false)
                .setContentIntent(PendingIntent.getActivity(BackgroundDownloadService.this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE));

        return builder;
    }

    /**
     * Every report re-posts under DOWNLOAD_NOTI_ID, replacing the earlier notification instead of
     * adding one.
     */
    private void createBuilderProgress(DownloadProgress progressInfo)
    {
        int percent = calcPercent(progressInfo);

        NotificationCompat.Builder builder = createBuilderProgress(_titleDownloading, percent);

        _notificationManager.notify(DOWNLOAD_NOTI_ID, builder.build());
    }

    /**
     * Uses the high-importance stop channel only while NativeBackgroundDownload reports the
     * activity paused; otherwise the quiet progress channel. The notification is dismissable and
     * clears itself when tapped.
     */
    private NotificationCompat.Builder createBuilderStop(String title, int percent, int priority)
    {
        String channelId = STOP_CHANNEL_ID;

        if (NativeBackgroundDownload.getInstance().isActivityOnPause() == false)
        {
            channelId = PROGRESS_CHANNEL_ID;
        }

        Activity activity = UnityPlayer.currentActivity;

        Intent notificationIntent = new Intent(BackgroundDownloadService.this, activity.getClass());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(BackgroundDownloadService.this, channelId);

        builder.setContentTitle(title).setContentText(percent + "%")
                .setPriority(priority)
                .setSmallIcon(activity.getApplicationInfo().icon)
                .setProgress(PROGRESS_MAX, percent, false)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(BackgroundDownloadService.this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE))
                .setOngoing(false);

        return builder;
    }

    /**
     * Clears the retry counters and the init flag so initialize runs again; registered sets and
     * the last progress are kept.
     */
    private void reset()
    {
        _errorIndex = 0;
        _errCount = 0;

        _isInitialize = false;
    }

    /**
     * Called on the main thread from the task's onPostExecute or onCancelled. The percent is taken
     * from the last progress report before any branch.
     */
    public void OnCompleteDownload(DownloadResult result)
    {
        Log.d(LOGDTAG, "result.resultCode : " + result.resultCode + ", result.message : " + result.message);

        if (_isActivityDestroyed)
            return;

        int percent = calcPercent(_progressInfo);

        // Cleared first so the retry below can start a new task.
        _downloadAsyncTask = null;

        if (result.resultCode == DOWNLOAD_SUCCESS)
        {
            // 100% 다시 표시 기본이 100%이긴 하지만...
            NotificationCompat.Builder builder = createBuilderStop(_titleComplete, PROGRESS_MAX, NotificationCompat.PRIORITY_LOW);
            _notificationManager.notify(DOWNLOAD_NOTI_ID, builder.build());

            // Leaves foreground state while keeping the completion notification on screen.
            stopForeground(false);

            // 재 시작을 위해서 인덱스 카운터 리셋
            _errorIndex = 0;

            // 다운로드 성공 이벤트 발행
            if (_progressUpdater != null)
                _progressUpdater.onEventDownloadResult(result);

            // 해당 다운로드 정보키 삭제
            _dicTargets.remove(_currentDownloadKey);
            // The set is forgotten after success, so starting the same key again needs a new
            // addTargetInfos.
            _currentDownloadKey = "";
        }
        else if (result.resultCode == DOWNLOAD_CANCELLED) {

            NotificationCompat.Builder builder = createBuilderStop(_titleStop, percent, NotificationCompat.PRIORITY_LOW);
            _notificationManager.notify(DOWNLOAD_NOTI_ID, builder.build());

            _errorIndex = 0;
            // No task runs any more, so startDownload may start this set again.
            _progressInfo.status = DOWNLOAD_CANCELLED;

            if (_progressUpdater != null)
                _progressUpdater.onEventDownloadResult(result);
        }
        else
        {
            // 에러 횟수 재 시도 카운트와 동일
            ++_errCount;
            // With MAX_RETRY_COUNT of 3, the first and second failures restart the set and the
            // third reports failure, unless progress past the failed file cleared the count in
            // between.
            if (_errCount < MAX_RETRY_COUNT)
            {
                // The restarted task walks the list from its first file; files whose length
                // already matches are skipped, so reports only pass this index once new ground is
                // reached.
                _errorIndex = _progressInfo.currentIndex;

                // The task published DOWNLOAD_FAILED just before its result, so the DOWNLOADING
                // guard in startDownload lets this restart through.
                startDownload(_currentDownloadKey);
            }
            else
            {
                NotificationCompat.Builder builder = createBuilderStop(_titleStop, percent, NotificationCompat.PRIORITY_LOW);
                _notificationManager.notify(DOWNLOAD_NOTI_ID, builder.build());

                // A later start of this set gets its retries again.
                _errCount = 0;

                // 실패 이벤트 발행
                if (_progressUpdater != null)
                    _progressUpdater.onEventDownloadResult(result);
            }
        }
    }

    /**
     * A set with an existing key replaces the earlier one; null is ignored.
     */
    public void addTargetInfos(DownloadTargetInfos targetInfos)
    {
        if (targetInfos != null)
        {
            _dicTargets.put(targetInfos.targetKey, targetInfos);
        }
    }

    /**
     * Must run before startDownload; later calls are ignored until reset. The channel ids set here
     * are read by both notification builders.
     */
    public void initialize(Activity activity, InitializeInfo info, IOnUpdate updater)
    {
        if (_isInitialize)
            return;

        // 1. 초기화 시작
        Log.d(LOGDTAG, "initialize start");

        // 채널 ID 설정
        STOP_CHANNEL_ID = "fc_download_stop";
        PROGRESS_CHANNEL_ID = "fc_download_progress";

        _titleDownloading = info.titleDownloading;
        _titleStop = info.titleStop;
        _titleComplete = info.titleComplete;

        // 2. notificationManager 정보 획득
        _notificationManager = NotificationManagerCompat.from(BackgroundDownloadService.this);

        // 3. 업데이트 인터페이스
        _progressUpdater = updater;

        // 4. 오레오 버전 다운로드를 위한 Notification stop/progress Channel 설정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            // Notification progress Channel 생성
            NotificationChannel progressChannel = new NotificationChannel(PROGRESS_CHANNEL_ID, PROGRESS_CHANNEL_ID, NotificationManager.IMPORTANCE_MIN);

            notificationManager.createNotificationChannel(progressChannel);

            // Notification stop Channel 생성
            NotificationChannel stopChannel = new NotificationChannel(STOP_CHANNEL_ID, STOP_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(stopChannel);
        }

        // 5. 포그라운드 설정
        startForeground(DOWNLOAD_NOTI_ID, createBuilderStop(_titleDownloading, 0, NotificationCompat.PRIORITY_HIGH).build());

        // Set last, so if anything above throws the service stays uninitialized.
        _isInitialize = true;
        // Undoes the flag set by onTaskRemoved, so callbacks are handled again.
        _isActivityDestroyed = false;
    }

    /**
     * Binder 객체로 부터 해당 클래스 인스턴스를 가져가기 위함
     */
    public class BackgroundDownloadBinder extends Binder
    {
        /**
         * Lets a bound client call the public methods directly on this instance.
         */
        public BackgroundDownloadService getService()
        {
            return BackgroundDownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        Log.d(LOGDTAG, "Service OnBind");

        return _binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(LOGDTAG, "Service OnCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(LOGDTAG, "Service OnDestroy");

        // Cancels any running task; its cancellation result arrives later through onCancelled.
        stopDownload();
    }

    /**
     * Ignored before initialize or after the activity is gone. The copy into _progressInfo keeps
     * its status in step with the task, which startDownload checks.
     */
    public void onProgressDownload(DownloadProgress progress)
    {
        if (_isInitialize == false)
            return;

        if (_isActivityDestroyed)
            return;

        // 이전 에러 난 인덱스가 현재 인덱스 보다 작으면 에러 카운팅 리셋 한다.
        if (_errorIndex < progress.currentIndex)
        {
            _errCount = 0;
        }

        _progressInfo.status = progress.status;
        _progressInfo.currentIndex = progress.currentIndex;
        _progressInfo.totalCount = progress.totalCount;
        _progressInfo.currentSize = progress.currentSize;
        _progressInfo.totalSize = progress.totalSize;

        if (_progressUpdater != null)
            _progressUpdater.onUpdateProgress(_progressInfo);

        createBuilderProgress(_progressInfo);
    }

    /**
     * 시스템에 의해 종료되더라도 다시 시작하지 않는다.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(LOGDTAG, "onStartCommand");

        // After the system kills the process the service is not recreated.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // Set before reset, which also clears _isInitialize, so late callbacks from a running task
        // are dropped.
        _isActivityDestroyed = true;
        Log.d(LOGDTAG, "Activity destroy detected");

        // 상태 초기화
        reset();

        // 서비스 종료
        stopSelf();
    }

    /**
     * Returns without effect if not initialized, if the key was never registered, or while a set
     * is downloading, so at most one task runs.
     */
    public void startDownload(String eventKey)
    {
        if (_isInitialize == false)
            return;

        if (_dicTargets.containsKey(eventKey) == false)
            return;

        // 이미 진행 중인지 확인
        if (_progressInfo.status == DOWNLOADING)
            return;

        _currentDownloadKey = eventKey;

        // 상태 변경
        _progressInfo.status = DOWNLOADING;

        // 다운로드에 필요한 인자 정보를 AsyncTask에 넘겨준다.
        AsyncTaskInitializeInfo asyncTaskInitializeInfo = new AsyncTaskInitializeInfo();
        asyncTaskInitializeInfo.downloadTargetInfos = _dicTargets.get(eventKey);
        asyncTaskInitializeInfo.service = BackgroundDownloadService.this;

        // If an earlier task is still referenced, no new one is started here.
        if (_downloadAsyncTask == null)
        {
            try {
                _downloadAsyncTask = new BackgroundDownloadAsyncTask(asyncTaskInitializeInfo);

                _downloadAsyncTask.execute(asyncTaskInitializeInfo);
            }
            catch (Exception e)
            {
                Log.e(LOGDTAG, "download error : " + e.getMessage());
                Log.getStackTraceString(e);
            }
        }
    }

    /**
     * cancel(true) interrupts the worker thread; the task's read loop also stops on isCancelled,
     * and onCancelled reports DOWNLOAD_CANCELLED to OnCompleteDownload.
     */
    public void stopDownload()
    {
        if (_downloadAsyncTask != null)
        {
            _downloadAsyncTask.cancel(true);
        }
    }
}
