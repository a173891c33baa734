/*
 * Passes customer-support settings between string and int callers and CustomerSupport. Getters
 * expose the screen constants, and nmg_cs_setViewConfiguration parses a JSON string and installs
 * the built configuration. nmg_cs_getDefaultValue returns an untouched builder's configuration as
 * JSON. The rotation methods read a session value and set orientation use on the CustomerSupport
 * instance. Unlike the coupon bridge, reading individual keys here is left to the builder's
 * setJSONObject.
 */
package com.zalvovan.unity;

import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.CustomerSupport;
import com.zalvovan.uiview.CustomerSupportViewConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class NMGCustomerSupportUnity {
    public static final String VERSION = "1.4.1.4000.1";

    private static final String TAG = NMGCustomerSupportUnity.class.getSimpleName();

    public static int nmg_cs_get_home() {
        return CustomerSupport.HOME;
    }

    public static int nmg_cs_get_faq() {
        return CustomerSupport.FAQ;
    }

    public static int nmg_cs_get_inquiry() {
        return CustomerSupport.INQUIRY;
    }

    public static int nmg_cs_get_guide() {
        return CustomerSupport.GUIDE;
    }

    public static int nmg_cs_get_inquiryHistory() {
        return CustomerSupport.INQUIRY_HISTORY;
    }

    public static void nmg_cs_setViewConfiguration(String configuration) {
        Log.i(TAG, "nmg_cs_setViewConfiguration " + " (configuration: " + configuration + ")");

        // This stays null when the string cannot be parsed, and that null is what reaches
        // setJSONObject below.
        JSONObject jsonConfig = null;
        try {
            jsonConfig = new JSONObject(configuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CustomerSupportViewConfiguration customerSupportViewConfiguration = new CustomerSupportViewConfiguration.Builder().setJSONObject(jsonConfig).build();

        CustomerSupport.setViewConfiguration(customerSupportViewConfiguration);
    }

    public static String nmg_cs_getDefaultValue() {
        CustomerSupportViewConfiguration ViewConfiguration;
        ViewConfiguration = new CustomerSupportViewConfiguration.Builder().build();
        String configuration = ViewConfiguration.toJSONObject().toString();
        Log.i(TAG, "nmg_cs_getDefaultValue " + " (configuration: " + configuration + ")");
        return configuration;
    }

    public static boolean nmg_cs_getGmc2Rotation() {
        // GMC2.0 건의하기(customerSupportRotation) 사용여부 값 획득
        boolean useOrientation = false;

        // The result reports only whether this session value is one of the words "true" or
        // "false", ignoring case, not which one. So "FALSE" gives true, while an empty value or
        // "yes" gives false.
        String bUseOrientation = SessionImpl.getInstance().getUrl("customerSupportRotation");
        if (!TextUtils.isEmpty(bUseOrientation)) {
            if (bUseOrientation.equalsIgnoreCase("true") || bUseOrientation.equalsIgnoreCase("false")) {
                useOrientation = true;
            }
        }
        return useOrientation;
    }

    public static void nmg_cs_setUseOrientation(boolean useOrientation) {
        Log.i(TAG, "nmg_cs_setUseOrientation " + " (useOrientation: " + useOrientation + ")");

        // This goes through the CustomerSupport instance, whereas the view configuration is set
        // through a static call.
        CustomerSupport.getInstance().setUseOrientation(useOrientation);
    }
}
