/*
 * Bridges the game activity and Unity: outgoing messages are wrapped in a command envelope and
 * sent with UnitySendMessage, and Unity calls the public methods of the lazily created singleton
 * to drive sign-in and the asset-bundle download. init must run first, since the download methods
 * use the activity it stores. The download methods start DownloadService in the foreground, bind
 * it once, and then reach it through the AssetBundleDownloadManager binder held by the connection,
 * which is null until the bind completes and after destroyService.
 */
package com.zalvovan.war.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.war.channel.GooglePlayGamesSignIn;
import com.zalvovan.war.download.AssetBundleDownloadManager;
import com.zalvovan.war.download.DownloadService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game activity's channel to Unity: every message goes to one receiver as
 * {"command": COMMAND name, "data": {...}}, and Unity calls the public methods of getInstance().
 */
public class CustomUnityProtocol {
    /**
     * The Unity GameObject and method every message is delivered to; they must match the receiver
     * in the Unity scene.
     */
    public static final String UNITY_OBJECT = "CustomUnityProtocol";
    public static final String UNITY_METHOD = "OnNativeMessage";

    /**
     * Each constant's name() is the "command" string Unity reads, e.g. TOAST arrives as
     * {"command":"TOAST",...}, so renaming one changes the protocol.
     */
    public enum COMMAND {
        TOAST,
        GOOGLE_PLAY_GAMES_INFO,
        DEEP_LINK
    }

    /**
     * The IAP transaction of the push that launched the app: {"message", "IAP_TRANSACTION_ID"}.
     */
    public static JSONObject cachedTransaction = null;

    private static CustomUnityProtocol _instance;

    private Activity _activity;
    private AssetBundleDownloadManager _downloadManager;
    private boolean _isBound = false;

    private final ServiceConnection _connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires DownloadService's binder to be an AssetBundleDownloadManager.
            _downloadManager = (AssetBundleDownloadManager) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            _downloadManager = null;
        }
    };

    public static CustomUnityProtocol getInstance() {
        if (_instance == null)
            _instance = new CustomUnityProtocol();

        return _instance;
    }

    public static void init(UnityPlayer unityPlayer, Activity activity) {
        CustomUnityProtocol protocol = getInstance();
        protocol._activity = activity;

        GooglePlayGamesSignIn.getInstance().init(activity);
    }

    public void sendMessage(COMMAND command, JSONObject data) {
        JSONObject message = new JSONObject();
        try {
            message.put("command", command.name());
            message.put("data", data);
        } catch (JSONException e) {
            // On failure the message is still sent with whatever fields were set.
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_METHOD, message.toString());
    }

    /**
     * The cached IAP transaction as JSON, or "" when the app was not launched by such a push.
     */
    public String getCachedTransaction() {
        // An empty string instead of null, so Unity always receives a string.
        return cachedTransaction == null ? "" : cachedTransaction.toString();
    }

    public void GooglePlayGamesSignIn() {
        GooglePlayGamesSignIn.getInstance().signIn();
    }

    public void GooglePlayGamesSignOut() {
        GooglePlayGamesSignIn.getInstance().signOut();
    }

    public void GooglePlayGamesRevokeAccess() {
        GooglePlayGamesSignIn.getInstance().revokeAccess();
    }

    public void GooglePlayGamesGetInfo() {
        sendMessage(COMMAND.GOOGLE_PLAY_GAMES_INFO, GooglePlayGamesSignIn.getInstance().GooglePlayGamesGetInfo());
    }

    public void handleNPlatDeepLink(Uri uri) {
        if (uri == null)
            return;

        JSONObject data = new JSONObject();
        try {
            data.put("url", uri.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(COMMAND.DEEP_LINK, data);
    }

    /**
     * Starts DownloadService with the JSON download config and binds it, so that the progress can
     * be read through its AssetBundleDownloadManager.
     */
    public void startAssetBundleDownload(String config) {
        Intent intent = new Intent(_activity, DownloadService.class);
        intent.setAction("INIT_START");
        intent.putExtra("data", config);
        // Started as a foreground service so it can keep running in the background; Android then
        // requires the service to call startForeground promptly.
        ContextCompat.startForegroundService(_activity, intent);

        // _isBound holds bindService's result, so repeated starts bind only once and a bind that
        // failed is tried again on the next start.
        if (!_isBound)
            _isBound = _activity.bindService(new Intent(_activity, DownloadService.class), _connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The progress as JSON, or null while DownloadService is not bound.
     */
    public String getAssetBundleDownloadProgress() {
        // Null rather than JSON while the binding has not yet connected.
        if (_downloadManager == null)
            return null;

        AssetBundleDownloadManager.DownloadProgress progress = _downloadManager.getProgress();
        JSONObject json = new JSONObject();
        try {
            json.put("receivedTotalSize", progress.getReceivedTotalSize());
            json.put("totalSize", progress.getTotalSize());
            json.put("currentIndex", progress.getCurrentIndex());
            json.put("maxIndex", progress.getMaxIndex());
            json.put("isError", progress.isError());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public void stopAssetBundleDownload() {
        if (_downloadManager != null)
            _downloadManager.stopService();
    }

    public void cancelAssetBundleDownload() {
        if (_downloadManager != null)
            _downloadManager.cancelService();
    }

    public void destroyService() {
        if (_isBound) {
            _activity.unbindService(_connection);
            _isBound = false;
        }
        // Cleared here because unbinding does not call onServiceDisconnected, which Android only
        // calls when the service's process is lost.
        _downloadManager = null;
    }
}
