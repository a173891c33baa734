/*
 * Holds one asset bundle download run and is the Binder that DownloadService returns to bound
 * clients. initAssetBundleDownloader parses a JSON config into a DownloadInfo, copies four
 * notification strings into DownloadService statics and builds a fresh ResumableDownload tied to
 * the service. run starts that task and returns the DownloadProgress record it updates, which
 * getProgress also returns. stopService and cancelService end the task and stop the service. Calls
 * must go setDownloadService, then initAssetBundleDownloader, then run, because the task takes its
 * service reference and bundle list from them.
 */
package com.zalvovan.war.download;

import android.os.Binder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetBundleDownloadManager extends Binder {

	/**
	 * Parsed config of one run; ResumableDownload reads its save path, TOTALSIZE, CURRENTSIZE and
	 * bundle list, and writes isError back when its loop ends.
	 */
	public class DownloadInfo {
		private String CDNURL = null;
		private String TEMP_SAVE_PATH = null;
		private int timeout = 0;
		private long totalsize = 0;
		private long currentsize = 0;
		private boolean isError = false;

		private List<BundleInfo> list = null;

		public boolean isError() {
			return isError;
		}

		public void setError(boolean isError) {
			this.isError = isError;
		}

		public String getCDNURL() {
			return CDNURL;
		}

		public void setCDNURL(String cDNURL) {
			CDNURL = cDNURL;
		}

		public String getTEMP_SAVE_PATH() {
			return TEMP_SAVE_PATH;
		}

		public void setTEMP_SAVE_PATH(String tEMP_SAVE_PATH) {
			TEMP_SAVE_PATH = tEMP_SAVE_PATH;
		}

		public int getTimeout() {
			return timeout;
		}

		public void setTimeout(int timeout) {
			this.timeout = timeout;
		}

		public long getTotalsize() {
			return totalsize;
		}

		public void setTotalsize(long totalsize) {
			this.totalsize = totalsize;
		}

		public long getCurrentsize() {
			return currentsize;
		}

		public void setCurrentsize(long currentsize) {
			this.currentsize = currentsize;
		}

		public List<BundleInfo> getList() {
			return list;
		}

		public void setList(List<BundleInfo> list) {
			this.list = list;
		}
	}

	/**
	 * One bundle: the task requests fullCdnUrl and saves it to TEMP_SAVE_PATH plus "/" plus name.
	 * It skips the request when the file on disk is already at least size bytes long.
	 */
	public class BundleInfo {
		private String fullCdnUrl = null;
		private String name = null;
		private long size = 0;
		private String md5hash = null;

		public String getFullCdnUrl() {
			return fullCdnUrl;
		}

		public void setFullCdnUrl(String fullCdnUrl) {
			this.fullCdnUrl = fullCdnUrl;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public long getSize() {
			return size;
		}

		public void setSize(long size) {
			this.size = size;
		}

		public String getMd5hash() {
			return md5hash;
		}

		public void setMd5hash(String md5hash) {
			this.md5hash = md5hash;
		}

	}

	private DownloadInfo info;
	private DownloadProgress progressInfo;
	private ResumableDownload downloader;

	private DownloadService ds;

	/**
	 * Shared progress record: ResumableDownload writes it on its worker thread while callers read
	 * it through getProgress, so the fields are volatile.
	 */
	public static class DownloadProgress {
		private volatile long receivedTotalSize = 0;
		private volatile long totalSize = 0;
		private volatile int currentIndex = 0;
		private volatile int maxIndex = 0;
		private volatile boolean isError = false;

		public long getReceivedTotalSize() {
			return receivedTotalSize;
		}

		public void addReceivedTotalSize(long receivedTotalSize) {
			this.receivedTotalSize += receivedTotalSize;
		}

		/**
		 * Called when the last bundle reads to end of stream, so the percentage lands on exactly
		 * 100 even if the counted bytes fall short; with totalSize 1000 and 990 received, it
		 * becomes 1000.
		 */
		public void setReceivedTotalSizeToMax() {
			this.receivedTotalSize = this.totalSize;
		}

		public void initReceivedTotalSize() {
			this.receivedTotalSize = 0;
		}

		public long getTotalSize() {
			return totalSize;
		}

		public void setTotalSize(long totalSize) {
			this.totalSize = totalSize;
		}

		public int getCurrentIndex() {
			return currentIndex;
		}

		public void setCurrentIndex(int currentIndex) {
			this.currentIndex = currentIndex;
		}

		public int getMaxIndex() {
			return maxIndex;
		}

		public void setMaxIndex(int maxIndex) {
			this.maxIndex = maxIndex;
		}

		public boolean isError() {
			return isError;
		}

		public void setError(boolean isError) {
			this.isError = isError;
		}
	}

	public AssetBundleDownloadManager() {
		info = new DownloadInfo();
		progressInfo = new DownloadProgress();
		downloader = new ResumableDownload();
		ds = null;
	}

	public void setDownloadService(DownloadService ds) {
		this.ds = ds;
	}

	public void initAssetBundleDownloader(String config) {

		// A malformed config is only logged. Fields read before the failing key keep their new
		// values, later fields and the list keep earlier ones, and a task is still built.
		try {
			JSONObject jData = new JSONObject(config);
			info.setCDNURL(jData.getString("CDNURL"));
			info.setTEMP_SAVE_PATH(jData.getString("TEMP_SAVE_PATH"));
			info.setTimeout(jData.getInt("READ_TIMEOUT"));
			info.setTotalsize(jData.getLong("TOTALSIZE"));
			info.setCurrentsize(jData.getLong("CURRENTSIZE"));
			DownloadService.titleText = jData.getString("STRING_A");
			DownloadService.progressTitle = jData.getString("STRING_B");
			DownloadService.completeTitle = jData.getString("STRING_C");
			DownloadService.stopTitle = jData.getString("STRING_D");

			JSONArray jList = jData.getJSONArray("LIST");
			List<BundleInfo> tflist = new ArrayList<BundleInfo>();
			for (int i = 0; i < jList.length(); i++) {
				JSONObject jo = jList.getJSONObject(i);
				BundleInfo bn = new BundleInfo();
				bn.setFullCdnUrl(jo.getString("fullCdnUrl"));
				bn.setMd5hash(jo.getString("md5hash"));
				bn.setName(jo.getString("name"));
				bn.setSize(jo.getLong("size"));
				tflist.add(bn);
			}
			info.setList(tflist);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// An AsyncTask executes only once, so each init needs a new task. accIndex makes this task
		// the newest, and an older one then sees its index differ from headIndex and stops before
		// writing its next buffer.
		downloader = new ResumableDownload();

		downloader.accIndex();
		downloader.setService(ds);
	}

	public DownloadProgress run() {
		// Received bytes restart at 0 because doInBackground adds CURRENTSIZE to them; without
		// this reset, a repeated run would count the bytes already on disk twice.
		progressInfo.initReceivedTotalSize();
		downloader.setProgress(progressInfo);
		downloader.execute(info);
		return progressInfo;
	}

	public DownloadProgress getProgress() {
		return progressInfo;
	}
    
    /**
     * Lets the current read finish and then stops the loop through gracefulCancel, without
     * interrupting the thread.
     */
    public void stopService() {
		if(downloader != null) {
			downloader.gracefulCancel = true;
            downloader.cancel(false);
        }
		if (ds != null) {
			ds.stopSelf();
        }
    }

	/**
	 * cancel(true) interrupts the worker thread. A cancelled task gets onCancelled instead of
	 * onPostExecute, so no stop notification is posted.
	 */
	public void cancelService() {
		if(downloader != null) {
            downloader.cancel(true);
        }
		if (ds != null) {
			ds.stopSelf();
        }
    }
}
