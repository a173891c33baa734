/*
 * Sends platform log events to fixed endpoints, which are chosen by SDK type, for an app-open
 * event and a zone-change event. Both events go through sendPlatformLogToRealZone, which counts
 * the log, wraps the ids and details in JSON and hands a one-item list to LogManager. The
 * isSentAppOpenLog flag is shared state that limits the app-open log to one send until something
 * resets it. sendAppOpenLogWhenForeground delays that send on the main looper and only sends if
 * the process is still foreground.
 */
package com.zalvovan.log.impl

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import com.zalvovan.Configuration
import com.zalvovan.Log.d
import com.zalvovan.Log.w
import com.zalvovan.core.ActivityManager
import com.zalvovan.core.ConfigurationImpl
import com.zalvovan.util.Utils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object AppOpenLogManager {

    private val TAG = AppOpenLogManager::class.java.name

    private const val REAL_LOG_URL = "https://events.example/"
    private const val REAL_LOG_URL_NCHINA = "https://events-cn.example/"

    private const val LOG_ID_APP_OPEN = 4
    private const val LOG_DETAIL_ID_APP_OPEN = 6
    private const val LOG_DETAIL_ID_CHANGED_ZONE = 7

    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    var isSentAppOpenLog = false

    /**
     * Runs once, on first access to the object, so the configuration steps finish before any log
     * is built.
     */
    init {
        initConfiguration()
    }

    private fun initConfiguration() {
        Log.v("AOLManager", "initConfiguration")

        val configImpl = ConfigurationImpl.getInstance()

        configImpl.initWithXml()
        configImpl.disableUseLogIfRealZone()
        configImpl.disableUsePushIfNChina()
        configImpl.setDefaultLanguage()
        configImpl.checkDynamicConfiguration()
    }

    /**
     * The count is raised before the JSON is built, so a send still counts even if building fails.
     * A null map becomes an empty I_LogDes object.
     */
    internal fun sendPlatformLogToRealZone(log: Int, logDetail: Int, map: Map<String, Any>? = null) {
        LogDataManager.addPlatformLogCount(ActivityManager.getInstance().applicationContext)

        val originLogObject = JSONObject()
        try {
            originLogObject.put("I_LogId", log)
            originLogObject.put("I_LogDetailId", logDetail)
            originLogObject.put("I_PCSeq", "0")
            originLogObject.put("I_LogDes", Utils.toJSON(map ?: emptyMap()))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val logData = LogManager.getInstance().makeOriginLog(1, originLogObject)
        val originLogList = JSONArray()
        originLogList.put(logData)

        val realLogUrl =
            if (Configuration.getSDKType() == Configuration.SDKType.NChina) REAL_LOG_URL_NCHINA else REAL_LOG_URL
        LogManager.getInstance().sendLogListToServer("origin", originLogList, realLogUrl)
    }

    fun sendAppOpenLog() {
        d(TAG, "sendAppOpenLog")

        val context = ActivityManager.getInstance().applicationContext
        if (context == null) {
            w(TAG, "ActivityManager.getInstance().applicationContext is null")
            return
        }

        // The null-context return comes before the flag is set, so a later call can still send.
        if (isSentAppOpenLog) {
            d(TAG, "isSentAppOpenLog")
            return
        }

        // The flag is set before the asynchronous lookup starts. A second call made while the
        // lookup is pending therefore returns early and does not send twice.
        isSentAppOpenLog = true

        // The app open log is sent once the advertising id lookup has finished.
        Utils.getAdvertisingId(context) {
            sendPlatformLogToRealZone(LOG_ID_APP_OPEN, LOG_DETAIL_ID_APP_OPEN)
        }
    }

    fun sendZoneChangedLog() {
        val currentZone = Configuration.getZone()
        d(TAG, "sendZoneChangedLog : $currentZone")

        // Only non-real zones are reported, so this log never goes out while the zone is "real".
        if ("real" == currentZone) {
            d(TAG, "SKIP: real zone")
            return
        }

        val map = hashMapOf<String, Any>(
            "zone" to currentZone,
            "SDKType" to Configuration.getSDKType().toString(),
            "GameCode" to Configuration.getGameCode()
        )

        // This reuses the app-open log id and tells the events apart only by detail id 7 instead
        // of 6.
        sendPlatformLogToRealZone(LOG_ID_APP_OPEN, LOG_DETAIL_ID_CHANGED_ZONE, map)
    }

    fun sendAppOpenLogWhenForeground(delayMs: Long) {
        d(TAG, "sendAppOpenLogWhenForeground")

        val context = ActivityManager.getInstance().applicationContext
        if (context == null) {
            w(TAG, "ActivityManager.getInstance().applicationContext is null")
            return
        }

        // The foreground check runs when the runnable fires, not when it is posted. A delay such
        // as 3000 ms lets the app settle first.
        handler.postDelayed(Runnable {
            if (isForeground(context)) {
                sendAppOpenLog()
            }
        }, delayMs)
    }

    /**
     * Finds this process by pid in the running-process list. A missing service or an empty list
     * gives false.
     */
    internal fun isForeground(context: Context): Boolean {
        val pid = Process.myPid()

        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? android.app.ActivityManager
        val appProcesses = manager?.runningAppProcesses ?: emptyList()

        for (process in appProcesses) {
            if (process.pid == pid && process.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true
            }
        }

        return false
    }
}
