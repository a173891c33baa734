package com.belrarix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Utils {
    /**
     * The application's manifest meta-data string of that name, or null when there is none.
     */
    public static String getMetaDataString(Context context, String name) {
        try {
            // GET_META_DATA is required, or metaData is never filled in. metaData is null when the
            // manifest declares none, and getString gives null for a missing key or a non-string
            // value.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The object's top-level values by key; JSON null becomes null.
     */
    public static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);
            // Compared against the JSONObject.NULL sentinel. Only the top level is unwrapped:
            // nested objects and arrays stay JSONObject and JSONArray.
            map.put(key, value == JSONObject.NULL ? null : value);
        }
        return map;
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The id of the application's drawable of that name, or 0 when there is none.
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
