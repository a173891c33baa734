/*
 * Static entry points for the notice view. Two return location constants, and one turns a JSON
 * string into a NoticeViewConfiguration and installs it on Notice. One returns the default
 * configuration as JSON text, and one checks the session's "noticeRotation" value.
 */
package com.zalvovan.unity;

import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.Notice;
import com.zalvovan.uiview.NoticeViewConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGNoticeUnity
{
    public static final String VERSION = "1.4.1.4100.1";

    private static final String TAG = NMGNoticeUnity.class.getSimpleName();

    public static int nmg_notice_get_intro()
    {
        return Notice.INTRO;
    }

    public static int nmg_notice_get_ingame()
    {
        return Notice.INGAME;
    }

    public static void nmg_notice_setViewConfiguration(String configuration)
    {
        Log.i(TAG, "nmg_notice_setViewConfiguration  (configuration: "  + configuration + ")");
        // If the text is not valid JSON, the exception is printed and jsonObject stays null. That
        // null is still handed to setJSONObject, and the result is installed.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(configuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NoticeViewConfiguration configurationObj =
                new NoticeViewConfiguration.Builder()
                .setJSONObject(jsonObject)
                .build();

        Notice.setViewConfiguration(configurationObj);
    }

    public static String nmg_notice_getDefaultValue() {
        NoticeViewConfiguration configuration =
                new NoticeViewConfiguration.Builder().build();

        String configurationString = configuration.toJSONObject().toString();
        Log.i(TAG, "nmg_notice_getDefaultValue  (configuration: " + configurationString  + ")");

        return configurationString;
    }

    public static boolean nmg_notice_getGmc2Rotation()
    {
        // Returns true only for a non-empty value equal, ignoring case, to "true" or "false". So
        // "False" gives true, while "yes", an empty string or null give false.
        String useRotationString = SessionImpl.getInstance().getUrl("noticeRotation");

        return (!TextUtils.isEmpty(useRotationString)
                && (useRotationString.equalsIgnoreCase("true") || useRotationString.equalsIgnoreCase("false")));
    }
}
