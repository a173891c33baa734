package com.belrarix.pushnotification

import android.graphics.Bitmap
import com.belrarix.util.Utils
import org.json.JSONException
import org.json.JSONObject

/**
 * Every field has a default, so a payload built from partial data never holds null text; only the
 * bitmaps and extras may be null.
 */
data class PushNotificationPayload(

        /**
         * The title of Notification
         */
        var title: String = "",

        /**
         * The content of Notification
         */
        var message: String = "",

        /**
         * The type of Notification, See Constants below.
         */
        var type: Int = TYPE_DEFAULT,

        /**
         * The URL to be executed.
         */
        var executeUrl: String = "",

        /**
         * The URL of the file to download.
         */
        var fileUrl: String = "",

        /**
         * The URL of the large icon image.
         */
        var largeIconUrl: String = "",

        /**
         * The title of the expanded content.
         */
        var bigTitle: String = "",

        /**
         * The message of the expanded content.
         */
        var bigMessage: String = "",

        /**
         * The group ID of Notification.
         */
        var groupID: Int = DEFAULT_GROUP_ID,

        /**
         * The group key of Notification.
         */
        var groupKey: String = DEFAULT_GROUP_KEY,

        /**
         * The ID of Notification.
         */
        var notificationID: Int = 0,

        /**
         * The Bitmap of file you downloaded.
         */
        var imageBitmap: Bitmap? = null,

        /**
         * The Bitmap of large icon you downloaded.
         */
        var largeIconBitmap: Bitmap? = null,

        var extras: Map<String, Any>? = null
) {
    companion object {

        /**
         * Normal Notification.
         */
        const val TYPE_DEFAULT = 0

        /**
         * Displayed Image.
         */
        const val TYPE_IMAGE = 1

        /**
         * Displayed Animation.
         */
        const val TYPE_ANIMATION = 2

        /**
         * Displayed Movie.
         */
        const val TYPE_MOVIE = 3

        /**
         * EXPANDED Notification.
         */
        const val TYPE_EXPANDED = 10

        /**
         * Default groupID.
         */
        const val DEFAULT_GROUP_ID = 200000000

        /**
         * Default groupKey.
         */
        const val DEFAULT_GROUP_KEY = "Default"

        /**
         * Base for local group IDs, added to the caller's groupID; it sits above DEFAULT_GROUP_ID
         * so local and remote groups do not share numbers.
         */
        const val LOCAL_GROUP_ID = 300000000
        const val LOCAL_GROUP_KEY = "Local"

        internal const val KEY_TITLE = "title"
        /**
         * The message is stored under "alert", not "message"; readers must use this constant.
         */
        internal const val KEY_MESSAGE = "alert"
        internal const val KEY_TYPE = "type"
        internal const val KEY_EXECUTE_DATA_URL = "url"
        /**
         * Same key as KEY_EXECUTE_DATA_URL, so both read and write the same entry.
         */
        internal const val KEY_CONTENT_DATA_URL = "url"
        internal const val KEY_FILE_URL = "fileUrl"
        internal const val KEY_LARGE_ICON_URL = "large-icon"

        internal const val KEY_BIG_TITLE = "big-title"
        internal const val KEY_BIG_MESSAGE = "big-alert"

        internal const val KEY_GROUP_ID = "groupID"
        internal const val KEY_GROUP_KEY = "groupKey"
        /**
         * Added to every extras key before it goes into worker Data, so extras cannot overwrite
         * the fixed keys.
         */
        internal const val KEY_EXTRAS_PREFIX = "extras_"
        internal const val KEY_NOTIFICATION_ID = "notificationID"
        internal const val KEY_EXTRAS_KEYS = "extraKeys"

        /**
         * optString yields "" for missing fields and optInt falls back to TYPE_DEFAULT, so a
         * missing field does not throw.
         */
        @Throws(JSONException::class)
        fun fromJSONObject(jsonObject: JSONObject): PushNotificationPayload {
            return PushNotificationPayload().also {
                it.title = jsonObject.optString("Title")
                it.message = jsonObject.optString("Message")
                it.type = jsonObject.optInt("Type", TYPE_DEFAULT)
                it.executeUrl = jsonObject.optString("ExecuteUrl")
                it.fileUrl = jsonObject.optString("FileUrl")
                it.largeIconUrl = jsonObject.optString("LargeIconUrl")
                it.bigTitle = jsonObject.optString("BigTitle")
                // The expanded message is read from "BigContent", not "BigMessage".
                it.bigMessage = jsonObject.optString("BigContent")

                // Extras stay null unless "Extras" is a JSON object; any other value type is
                // ignored.
                jsonObject.optJSONObject("Extras")?.also { extras ->
                    it.extras = Utils.toMap(extras)
                }
            }
        }
    }
}
