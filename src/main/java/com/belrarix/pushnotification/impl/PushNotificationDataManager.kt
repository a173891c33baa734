/*
 * Keeps push settings and counters in three private SharedPreferences files: general push state
 * and flags, a version string, and the notification id counter. Each getter supplies its own
 * default when its key is absent. Each setter writes with apply(), which updates memory at once
 * and saves to disk in the background.
 */
package com.belrarix.pushnotification.impl

import android.content.Context
import android.content.SharedPreferences

internal class PushNotificationDataManager(context: Context) {
    private val preference: SharedPreferences = context.getSharedPreferences("marblePush.ko_Kr.real", Context.MODE_PRIVATE)
    private val versionPreference: SharedPreferences = context.getSharedPreferences("ZalvovanS.PN", Context.MODE_PRIVATE)
    private val notificationPreference = context.getSharedPreferences("NotificationID", Context.MODE_PRIVATE)

    fun autoEnabled(): Boolean = preference.getBoolean("autoEnabled", true)
    fun setAutoEnabled(autoEnabled: Boolean) = preference.edit().putBoolean("autoEnabled", autoEnabled).apply()

    fun callRegister(): Boolean = preference.getBoolean("callRegister", false)
    fun setCallRegister(callRegister: Boolean) = preference.edit().putBoolean("callRegister", callRegister).apply()

    fun enabledForegroundNoticeNotification(): Boolean = preference.getBoolean("enabledForegroundNoticeNotification", false)
    fun setEnabledForegroundNoticeNotification(enable: Boolean) = preference.edit().putBoolean("enabledForegroundNoticeNotification", enable).apply()

    fun enabledForegroundGameNotification(): Boolean = preference.getBoolean("enabledForegroundGameNotification", false)
    fun setEnabledForegroundGameNotification(enable: Boolean) = preference.edit().putBoolean("enabledForegroundGameNotification", enable).apply()

    fun enabledForegroundLocalNotification(): Boolean = preference.getBoolean("enabledForegroundLocalNotification", false)
    fun setEnabledForegroundLocalNotification(enable: Boolean) = preference.edit().putBoolean("enabledForegroundLocalNotification", enable).apply()

    fun loadPushInfo(): String? = preference.getString("pushInfo", null)
    fun savePushInfo(pushInfo: String) = preference.edit().putString("pushInfo", pushInfo).apply()

    fun loadRegistrationId(): String? = preference.getString("gcmRegistrationId", null)
    /**
     * Storing null removes the key, so loadRegistrationId then returns null.
     */
    fun saveRegistrationId(registrationId: String?) = preference.edit().putString("gcmRegistrationId", registrationId).apply()

    /**
     * Prefers the global "pushAllowFlag" key and, when it is unset, falls back to
     * "pushAllowFlag_<playerID>", copying any value found into the global key so later calls skip
     * the lookup. For example, with the global key unset and the player key at 3, it saves 3
     * globally and returns 3. With both unset, it returns defaultValue and saves nothing. A stored
     * -1 counts as unset.
     */
    fun loadPushAllowFlag(playerID: String, defaultValue: Int): Int {
        var value = preference.getInt("pushAllowFlag", -1)
        if (value == -1) {
            value = preference.getInt("pushAllowFlag_$playerID", -1)
            if (value != -1) {
                preference.edit().putInt("pushAllowFlag", value).apply()
            }
        }
        return if (value != -1) {
            value
        } else defaultValue
    }

    fun savePushAllowFlag(pushAllowFlag: Int) = preference.edit().putInt("pushAllowFlag", pushAllowFlag).apply()

    fun setVersion(version: String?) = versionPreference.edit().putString("ZalvovanS.PNVersion", version).apply()
    /**
     * Returns the stored version, or the fixed default string when none has been saved.
     */
    fun getVersion(): String = versionPreference.getString("ZalvovanS.PNVersion", "1.0.0.4000") ?: "1.0.0.4000"

    /**
     * Starts at 1 when never written, and PushNotificationHelper.nextNotificationId advances it.
     */
    fun getNotificationID(): Int = notificationPreference.getInt("notificationId", 1)
    fun setNextNotificationID(notificationID: Int) = notificationPreference.edit().putInt("notificationId", notificationID).apply()

}
