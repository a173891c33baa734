/*
 * Foreground service that runs the asset bundle download and mirrors its progress in notification
 * ID 1. onCreate registers two channels and goes foreground. An INIT_START intent hands its "data"
 * JSON to the AssetBundleDownloadManager, whose ResumableDownload calls updateDownloadProgress
 * with percentages, and calls notificationStop after a failed run. Binding returns that same
 * manager, and the manager fills the four title statics from the config for every notification
 * built afterwards.
 */
package com.zalvovan.war.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zalvovan.war.MainActivity;
import com.zalvovan.war.util.ActivityAliveChecker;
import com.zalvovan.warlib.R;

public class DownloadService extends Service {

    /**
     * onCreate runs before onStartCommand, so the first foreground notification shows whatever
     * titleText held earlier, which is "" in a fresh process.
     */
    protected static String titleText = "";
    protected static String progressTitle = "";
	protected static String completeTitle = "";
	protected static String stopTitle = "";

    private NotificationManagerCompat notificationManager = null;
    private AssetBundleDownloadManager downloader;

    private int cachedPercent = 0;

    public DownloadService() {
        this.downloader = new AssetBundleDownloadManager();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The returned IBinder is the manager itself, so a client in the same process reaches run,
        // getProgress, stopService and cancelService through it.
        downloader.setDownloadService(this);
        return downloader;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
        startForegroundService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action != null && action.equals("INIT_START")) {
            downloader.setDownloadService(this);
            downloader.initAssetBundleDownloader(intent.getStringExtra("data"));
            downloader.run();
        } else if (action != null && action.equals("STOP")) {
            stopSelf();
        }
        // START_REDELIVER_INTENT restarts the service with the last INIT_START intent if the
        // process is killed; the new task then resumes each bundle from its file length.
        return START_REDELIVER_INTENT;
    }

    private void startForegroundService() {
        notificationManager = NotificationManagerCompat.from(this);
        // "download" has high importance and "download_progress" has minimum importance; the
        // quieter channel is used while ActivityAliveChecker reports ACTIVE.
        String channelId = (ActivityAliveChecker.getState() == ActivityAliveChecker.ACTIVE) ? "download_progress" : "download";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
        .setContentTitle(titleText)
        .setContentText("")
        .setSmallIcon(R.drawable.download_push_icon)
        .setPriority(NotificationCompat.PRIORITY_HIGH);

        notificationBuilder.setProgress(100, 0, false);

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(pendingIntent);
        // From API 30 on, the foreground call also names the data sync service type.
        if (Build.VERSION.SDK_INT >= 30) {
            startForeground(1, notificationBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(1, notificationBuilder.build());
        }
    }

    public void updateDownloadProgress(int percent) {
		String text = progressTitle;
		String channelId = "download_progress";
		// Any value of 100 or more switches to the complete title and the "download" channel and
		// is clamped, so 104 shows as 100%.
		if(percent >= 100) {
			text = completeTitle;
			channelId = "download";
			percent = 100;
		}

        if(channelId.equals("download") && ActivityAliveChecker.getState() == ActivityAliveChecker.ACTIVE) {
            channelId = "download_progress";
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
        .setContentTitle(text)
        .setContentText(percent + "%")
        .setSmallIcon(R.drawable.download_push_icon)
        .setPriority(NotificationCompat.PRIORITY_LOW);

        // Kept so notificationStop can show the last percentage reached.
        cachedPercent = percent;

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(pendingIntent);

        notificationBuilder.setProgress(100, percent, false);
        // Reusing ID 1 replaces the foreground notification in place rather than adding a second
        // one.
        notificationManager.notify(1, notificationBuilder.build());
    }

    private void createNotificationChannel() {
		// Channels exist only from API 26, and NotificationCompat ignores the channel IDs on older
		// versions.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES. O ){
		NotificationManager mNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		NotificationChannel mChannel = new NotificationChannel("download","download",NotificationManager.IMPORTANCE_HIGH);
        mNotiManager.createNotificationChannel(mChannel);
        NotificationChannel mProgressChannel = new NotificationChannel("download_progress", "download_progress", NotificationManager.IMPORTANCE_MIN);
        mNotiManager.createNotificationChannel(mProgressChannel);
        }
    }

	public void notificationStop(){
        String channelId = (ActivityAliveChecker.getState() == ActivityAliveChecker.ACTIVE) ? "download_progress" : "download";
        NotificationCompat.Builder notificationBuilderStop = new NotificationCompat.Builder(this, channelId)
				.setContentTitle(stopTitle)
                .setContentText(cachedPercent + "%")
				.setSmallIcon(R.drawable.download_push_icon)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        notificationBuilderStop.setProgress(100, cachedPercent, false);

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        notificationBuilderStop.setContentIntent(pendingIntent);

		notificationManager.notify(1, notificationBuilderStop.build());
	}

    public AssetBundleDownloadManager getDownloader() {
        return downloader;
    }
}
