/*
 * Unity-facing command that runs BackgroundDownloadService. initializeBackgroundDownloadService
 * starts and binds the service; once the binding connects, the service is initialized with the
 * stored settings and an Updater, and Unity gets an initializeResult event. Target, start and
 * pause requests are forwarded only while a service reference is held, and are dropped before the
 * connection or after disconnection. The Updater relays service progress and results back to Unity
 * as events, holding progress back while the app reports itself paused. stopService unbinds, stops
 * the service and clears the state so initialization can run again.
 */
package com.norritra.android.commands;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.norritra.android.commands.download.BackgroundDownloadService;
import com.norritra.android.commands.download.IOnUpdate;
import com.norritra.android.commands.download.model.DownloadProgress;
import com.norritra.android.commands.download.model.DownloadResult;
import com.norritra.android.commands.download.model.DownloadTargetInfos;
import com.norritra.android.commands.download.model.InitializeInfo;
import com.norritra.android.data.UnityRequest;
import com.norritra.android.interfaces.NativeCommand;
import com.unity3d.player.UnityPlayer;

public class NativeBackgroundDownload extends NativeCommand {
  private final String LOGDTAG = "NBDownload";

  /**
   * Holds the result of bindService; unbinding is attempted only while it is true.
   */
  private boolean _isBind;
  private ServiceConnection _serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      Log.d(LOGDTAG, "onServiceConnected");
      // The cast holds only for a local binding, where the binder is the service's own
      // BackgroundDownloadBinder.
      BackgroundDownloadService.BackgroundDownloadBinder binder = (BackgroundDownloadService.BackgroundDownloadBinder) service;
      _downloadService = binder.getService();

      Activity activity = UnityPlayer.currentActivity;
      // initialize stored the settings and created the Updater before calling bindService, so both
      // are set by the time this runs.
      _downloadService.initialize(activity, _initializeInfo, _updater);
      dispatchInitialize();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      Log.d(LOGDTAG, "onServiceDisconnected");
      _downloadService = null;
      Activity activity = UnityPlayer.currentActivity;
      // Unbinds here and clears _isInitialized so a later initialize call can start and bind the
      // service again.
      if (_isBind == true) {
        activity.unbindService(_serviceConnection);
        _isBind = false;
      } else {
        Log.d(LOGDTAG, "can't unbind!!!!!");
      }
      _isInitialized = false;
    }
  };

  private InitializeInfo _initializeInfo;
  private Updater _updater;

  /**
   * Updated by the onApplicationPause event and read by Updater to hold progress events back.
   */
  private Boolean _isActivityPause = false;

  private Boolean _isInitialized = false;

  private BackgroundDownloadService _downloadService = null;

  private static NativeBackgroundDownload _instance;

  public NativeBackgroundDownload() {
    _initializeInfo = null;
    _updater = null;
    // Each new instance replaces the static one that getInstance returns.
    _instance = this;
  }

  public void initializeBackgroundDownloadService(UnityRequest request) {
    Log.d(LOGDTAG, "InitializeBackgroundDownloadService");
    try {
      InitializeInfo info = request.getParam(InitializeInfo.class);
      initialize(info);
    } catch (Exception e) {
      Log.e(LOGDTAG, e.toString());
    }
  }

  private void initialize(InitializeInfo initializeInfo) {
    if (_isInitialized == true)
      return;


    this.addEventListener("onApplicationPause", new ExecuteListener() {
      @Override
      public void execute(UnityRequest request) {
        onApplicationPause(request.param);
      }
    });


    // Set before the asynchronous bind so a second call made while the connection is pending
    // returns early.
    _isInitialized = true;

    Activity activity = UnityPlayer.currentActivity;
    _initializeInfo = initializeInfo;
    _updater = new Updater(this);

    Intent service = new Intent(activity, BackgroundDownloadService.class);
    // From Android 8.0, a service started from the background must be started as a foreground
    // service.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      activity.startForegroundService(service);
    } else {
      activity.startService(service);
    }

    Log.d(LOGDTAG, "Initialize Start, Service Binding Starting..");
    _isBind = activity.bindService(service, _serviceConnection, Context.BIND_IMPORTANT);
  }

  /**
   * The command that Application.addCommand created last (it keeps the pause state the service
   * reads), else a new one; not thread-safe.
   */
  public static NativeBackgroundDownload getInstance() {
    if (_instance == null) {
      _instance = new NativeBackgroundDownload();
    }
    return _instance;
  }

  public void dispatchInitialize() {
    this.dispatchEvent("initializeResult", true);
  }

  public void addTargetInfo(UnityRequest request) {
    DownloadTargetInfos targetInfos = request.getParam(DownloadTargetInfos.class);
    addTargets(targetInfos);
  }

  private void addTargets(DownloadTargetInfos targetInfos) {
    if (_downloadService != null) {
      _downloadService.addTargetInfos(targetInfos);
    }
  }

  public void startDownloadTarget(UnityRequest request) {
    String title = request.getParam(String.class);
    startDownload(title);
  }

  private void startDownload(String targetName) {
    if (_downloadService != null) {
      _downloadService.startDownload(targetName);
    }
  }

  public void pauseDownload(UnityRequest request) {
    pauseDownload();
  }

  private void pauseDownload() {
    if (_downloadService != null) {
      _downloadService.stopDownload();
    }
  }

  public void onApplicationPause(String pause) {
    // Boolean.valueOf yields true only for "true" in any letter case; "1", other text and null all
    // give false.
    _isActivityPause = Boolean.valueOf(pause);
  }

  public void stopService(UnityRequest request) {
    stopService();
  }

  /**
   * Unbinds and stops the service, then clears the flags and settings here.
   */
  private void stopService() {
    Log.d(LOGDTAG, "killService");
    Activity activity = UnityPlayer.currentActivity;
    // Unbinds only if the earlier bind succeeded.
    if (_isBind == true) {
      activity.unbindService(_serviceConnection);
    }
    Intent service = new Intent(activity, BackgroundDownloadService.class);
    activity.stopService(service);
    reset();
  }

  private void reset() {
    _isInitialized = false;
    _isBind = false;
    _initializeInfo = null;
  }

  public void dispatchProgress(DownloadProgress p) {
    this.dispatchEvent("updateDownloadProgressEvent", p);
  }

  public void dispatchResult(DownloadResult result) {
    Log.d(LOGDTAG, "result code : " + result.resultCode + "   message : " + result.message);
    this.dispatchEvent("updateDownloadResult", result);
  }

  public Boolean isActivityOnPause() {
    return _isActivityPause;
  }

  public InitializeInfo getInitializeInfo() {
    return _initializeInfo;
  }

  /**
   * An inner class, so it reads the outer _isActivityPause directly while forwarding to the
   * downloader it was given, which initialize sets to the same instance.
   */
  class Updater implements IOnUpdate {
    NativeBackgroundDownload _downloader;

    public Updater(NativeBackgroundDownload downloader) {
      _downloader = downloader;
    }

    @Override
    public void onUpdateProgress(DownloadProgress p) {
      // Progress during a pause is dropped, not queued; results are still passed on below.
      if (_isActivityPause == true)
        return;

      if (_downloader != null)
        _downloader.dispatchProgress(p);
    }

    @Override
    public void onEventDownloadResult(DownloadResult result) {
      if (_downloader != null)
        _downloader.dispatchResult(result);
    }

  }
}
