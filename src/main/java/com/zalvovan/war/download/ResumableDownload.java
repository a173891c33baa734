package com.zalvovan.war.download;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads each bundle in turn, resuming each file from its current length with an HTTP Range
 * request.
 */
public class ResumableDownload
		extends AsyncTask<AssetBundleDownloadManager.DownloadInfo, AssetBundleDownloadManager.DownloadProgress, AssetBundleDownloadManager.DownloadInfo> {
	/**
	 * A static counter shared by all tasks; only the task whose myIndex equals it keeps
	 * downloading.
	 */
	public static int headIndex = 0;
	private int myIndex = 0;
protected	boolean gracefulCancel = false;
	private static OkHttpClient okHttpClient = new OkHttpClient();

	private volatile boolean running = true;
	private AssetBundleDownloadManager.DownloadProgress progress = null;

	/**
	 * Download status: Download successful.
	 */
	public static final int DOWNLOAD_SUCCESS = 1;
	/**
	 * Download status: Download fail.
	 */
	public static final int DOWNLOAD_FAILED = 2;

	/**
	 * Download status: Pause download.
	 */
	public static final int DOWNLOAD_PAUSED = 3;

	/**
	 * Download status: Download cancel, returned when this task is no longer the current one.
	 */
	public static final int DOWNLOAD_CANCELED = 4;

	public static final String TAG_DOWNLOAD_MANAGER = "ResumableDownload";

	/**
	 * Returns DOWNLOAD_CANCELED without touching the file if a newer task has taken over. A file
	 * already at or above the target size is skipped. Failures are thrown as IOException.
	 */
	public int downloadFileFromUrl(AssetBundleDownloadManager.BundleInfo binfo, File file) throws IOException {

		if(myIndex != headIndex ) {
			return DOWNLOAD_CANCELED;
		}

		String downloadUrl = binfo.getFullCdnUrl();

		long targetSize =  binfo.getSize();

		InputStream in = null;
		Response response = null;
		RandomAccessFile accessFile = null;
		long alreadyExistLength = 0;
		try {
			/** Determine the length of the local file that has been downloaded */
			alreadyExistLength = file.length();

			/** If the downloaded length is less than the target length, continue to download */
			if (targetSize > alreadyExistLength) {
				/**
				 * "RANGE" header resumes from the already downloaded position:
				 * bytes = position-
				 */
				Request request = new Request.Builder().url(downloadUrl)
						.addHeader("RANGE", "bytes=" + alreadyExistLength + "-")
						.build();
				response = okHttpClient.newCall(request).execute();
				if (response.isSuccessful()) {
					// A server that ignores the range answers 200 with the whole file, written
					// from the start; CURRENTSIZE counted the bytes on disk, so they are taken off.
					if (response.code() != HttpURLConnection.HTTP_PARTIAL) {
						progress.addReceivedTotalSize(-alreadyExistLength);
						alreadyExistLength = 0;
					}
					// Writes start at the existing length; for example, 40000 bytes on disk means
					// a request for "bytes=40000-" and writing from offset 40000.
					accessFile = new RandomAccessFile(file, "rw");
					accessFile.seek(alreadyExistLength);

					/** Get file byte stream */
					in = response.body().byteStream();
					InputStream bis = new BufferedInputStream(in);
					byte[] buffer = new byte[100 * 1024];
					int len = bis.read(buffer);
					long current = System.currentTimeMillis();
					while (running && myIndex == headIndex && (len != -1) && !gracefulCancel && !isCancelled()) {

						accessFile.write(buffer, 0, len);
						progress.addReceivedTotalSize(len);
						// Publishes progress at most about every 100 ms, to avoid flooding the
						// notification.
						if (System.currentTimeMillis() - current > 100) {
							current = System.currentTimeMillis();
							publishProgress(progress);
						}
						len = bis.read(buffer);
					}

					response.body().close();
					if (running && myIndex == headIndex && len == -1) {
						// After the last bundle, progress snaps to the total so the percentage
						// reaches exactly 100.
						if (progress.getMaxIndex() == progress.getCurrentIndex()) {
							progress.setReceivedTotalSizeToMax();
						}
					}

				} else {

					response.body().close();
					throw new IOException("response error:" + response.code());
				}

			}
			publishProgress(progress);

		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		} finally {
			if (accessFile != null) {
				accessFile.close();
			}
			if (response != null) {
				response.close();
			}
		}

		return DOWNLOAD_SUCCESS;
	}

	private DownloadService service;

	@Override
	protected void onPostExecute(AssetBundleDownloadManager.DownloadInfo result) {
		if (result.isError()) {
			service.notificationStop();
		}

	}

	public void setProgress(AssetBundleDownloadManager.DownloadProgress progress) {
		this.progress = progress;
	}

	@Override
	protected void onCancelled() {
		running = false;
	}

	@Override
	protected void onProgressUpdate(AssetBundleDownloadManager.DownloadProgress... values) {
		AssetBundleDownloadManager.DownloadProgress progress = values[0];
		double currentPro = progress.getReceivedTotalSize();
		double totalPro = progress.getTotalSize();
		// Integer percent; for example, 50 MB of 200 MB gives 25. A total of 0 makes NaN, which
		// casts to 0.
		int percent = (int) ((currentPro / totalPro) * 100);
		service.updateDownloadProgress(percent);
	}

	@Override
	protected AssetBundleDownloadManager.DownloadInfo doInBackground(AssetBundleDownloadManager.DownloadInfo... params) {
		AssetBundleDownloadManager.DownloadInfo info = params[0];
		boolean isError = false;

		// Adds the size already downloaded earlier so the percent resumes instead of restarting at
		// 0.
		progress.addReceivedTotalSize(info.getCurrentsize());
		progress.setTotalSize(info.getTotalsize());
		try {

		    progress.setMaxIndex(info.getList().size());
			for (int i = 0; i < info.getList().size(); i++) {
				// The index is 1-based, so the last bundle matches maxIndex.
				progress.setCurrentIndex(i + 1);

				AssetBundleDownloadManager.BundleInfo binfo = info.getList().get(i);
				File downloadFile = createDownloadLocalFile(info.getTEMP_SAVE_PATH() + "/" + binfo.getName());

				downloadFileFromUrl(binfo, downloadFile);

			}

		} catch (Exception e) {
			isError = true;
		}

		info.setError(isError);
		progress.setError(isError);

		return info;
	}

	public void setService(DownloadService ds) {
		service = ds;
	}

	public void accIndex() {
		myIndex = ++headIndex;
	}

	/**
	 * Synchronized so that concurrent tasks do not race on creating the same file.
	 */
	private synchronized File createDownloadLocalFile(String fileName) throws IOException {
		/** Create the local file if it does not exist yet. */
		File localFile = null;
		try {
			if (!TextUtils.isEmpty(fileName)) {
				localFile = new File(fileName);
				if (!localFile.exists()) {
					localFile.createNewFile();
				}
			}

		} catch (IOException e) {
			Log.e("Downloader", localFile.getAbsolutePath() + e.getMessage(), e);
			throw e;
		} finally {
			// Returning here discards any exception; the caller always gets the file (or null).
			return localFile;
		}
	}
}
