/*
 * Caches SKU lists as JSON in a preferences file chosen per store. saveSkuList wraps a JSON array
 * string as {"list": [...]} under a key the caller gives, loadSkuArray reads it back and unwraps
 * it, and loadSkuList turns each element into an IAPSku. isSkuList checks only the fixed SKULIST
 * key. Each preferences read and write happens inside a lock on the class.
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.helper.PreferencesManager;
import net.zalvovan.m.billing.raven.refer.IAPSku;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CacheManager class manages the inapp skulist or signin skulist.
 *
 */
public class CacheManager {
	public static final String TAG = "CacheManager";
	
	public static final String SKULIST = "skulist";
	public static final String SKULIST_SIGNIN = "skulist_signIn";
	public static final String LIST = "list";

	private static SharedPreferences createPreference(Context context, String store) {
		return PreferencesManager.create(context, store);
	}

	static private JSONArray loadSkuArray(Context context, String key, String store) {
		String skulistAsJSON = null;
		synchronized (CacheManager.class) {
			SharedPreferences prefs = createPreference(context, store);
			skulistAsJSON = prefs.getString(key, "");
		}

		// The empty-string default means the key was never saved, so callers get null, not an
		// empty array.
		if (skulistAsJSON.length() == 0) {
			return null;
		}

		try {
            JSONObject tempList = new JSONObject(skulistAsJSON);
            // Throws, and so yields null, if the stored object has no "list" array.
            return tempList.getJSONArray(LIST);
		} catch (JSONException e) {
            e.printStackTrace();
			return null;
		}

	}
	
	static public void saveSkuList(Context context, String key, String store, String skulist) {
		if (context == null) {
			return;
		}
		if (skulist == null) {
			return;
		}

		JSONObject jsonObj = new JSONObject();

        try {
            // The input must be JSON array text; anything else is logged and the value stored
            // before is left untouched.
            JSONArray jsonArray = new JSONArray(skulist);
            jsonObj.put(LIST, jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

		String jsonString = jsonObj.toString();

		synchronized (CacheManager.class) {
			SharedPreferences prefs = createPreference(context, store);
			Editor editor = prefs.edit();
			editor.putString(key, jsonString);
			// commit writes to disk before returning, unlike apply.
			editor.commit();
		}
	}

    static public List<IAPSku> loadSkuList(Context context, String key, String store) {

        List<IAPSku> skulist = null;

        try {
             // An absent list gives an empty list, but one bad element makes the whole call return
             // null instead of a partial list.
             skulist = new ArrayList<>();
             JSONArray array = loadSkuArray(context, key, store);

             if( array != null){
                 for (int i = 0; i < array.length(); i++) {

                     JSONObject jsonObject = array.getJSONObject(i);
                     skulist.add(new IAPSku(jsonObject));
                 }
             }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return skulist;
    }

	static public boolean isSkuList(Context context, String store) {
		JSONArray array = loadSkuArray(context, SKULIST, store);
		return array != null;
	}
	
}
