/*
 * Persists billing state as JSON strings in one preferences file: the purchase transaction list,
 * subscription status arrays per sku, maps of excluded subscriptions per uniqueId, and a map of
 * pending in-app purchases from token to transaction id. Every public method loads the whole
 * stored structure, changes it in memory and writes it back, so each change rewrites the full
 * value. All methods share the static preference field, which createPreference reassigns. The
 * class-level lock wraps single reads and writes, not a full load-modify-save sequence.
 * Transactions are matched by their numeric transaction id.
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.zalvovan.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.PreferencesManager;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DataManager class. Manages about transactions and subscription status.
 *
 */
public class DataManager {
	private static final String TAG = "DataManager";

	private static final String SETTING_FILENAME = "Preference";
	private static final String TRANSACTIONS = "transactions";
	/**
	 * Shared by every method and replaced on each createPreference call; only
	 * loadSubscriptionStatus creates it just when it is still null.
	 */
	private static SharedPreferences preference;
	private static final String PENDING_PURCHASE = "pendingPurchases";
	private static final String SUBSCRIPTIONS_STATUS = "subscriptionStatus";
	private static final String PREFIX_EXCLUDE_SUBSCRIPTIONS = "excludeSubsriptions_";

	private static void createPreference(Context context) {
		preference = PreferencesManager.create(context, SETTING_FILENAME);
	}
	
	/**
	 * Appends without a duplicate check, so saving the same transaction id twice stores two
	 * entries.
	 */
	static public void saveTransaction(Context context, Purchase purchase) {
		if (context == null) {
			return;
		}
		
		createPreference(context);

		List<Purchase> transactions = loadTransactions(context);
		if (transactions == null) {
			transactions = new ArrayList<Purchase>();
		}

		transactions.add(purchase);

		saveTransactions(context, transactions);
	}
	
	/**
	 * For each value, the first stored transaction with the same id is removed, and a PurchaseImpl
	 * copy built from its JSON is added to the result; ids that are not stored are skipped.
	 * Example: stored ids 1, 2 and 3 with values of ids 2 and 5 give a one-element result for id 2
	 * and leave 1 and 3 stored. Returns null when nothing is stored.
	 */
	static public List<Purchase> removeTransactions(Context context, List<Purchase> values) {
		if (context == null) {
			return null;
		}
		
		createPreference(context);

		List<Purchase> transactions = loadTransactions(context);
		if (transactions == null || transactions.size() == 0) {
			return null;
		}

		List<Purchase> result = new ArrayList<Purchase>();
		PurchaseImpl retObj = null;
		
		for(Purchase purchase : values) {
			Purchase item = null;
			long transactionId = purchase.getTransactionId();
			for (int i=0; i<transactions.size(); i++)
			{
				Purchase val = (Purchase) transactions.get(i);
				if (val.getTransactionId() == transactionId) {
					item = val;
					break;
				}
			}
					
			try {
				if (item != null) {
					JSONObject obj = PurchaseImpl.getJSONObject(item);
					retObj = new PurchaseImpl(obj);	
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (item != null) {
				transactions.remove(item);
				result.add(retObj);
			}
		}
		
		// The list is rewritten even when no value matched.
		saveTransactions(context, transactions);
		
		return result;
	}

	/**
	 * Returns a copy of the removed transaction rebuilt from JSON, or null when nothing is stored
	 * or no id matches.
	 */
	static public Purchase removeTransaction(Context context, Purchase purchase) {
		if (context == null) {
			return null;
		}
		
		createPreference(context);

		List<Purchase> transactions = loadTransactions(context);
		if (transactions == null || transactions.size() == 0) {
			return null;
		}

		Purchase item = null;
		long transactionId = purchase.getTransactionId();

		for (Purchase val : transactions) {
			if (val.getTransactionId() == transactionId) {
				item = val;
				break;
			}
		}
		
		PurchaseImpl retObj = null;
		
		try {
			if (item != null) {
				JSONObject obj = PurchaseImpl.getJSONObject(item);
				retObj = new PurchaseImpl(obj);			
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (item != null) {
			transactions.remove(item);
		}
		
		saveTransactions(context, transactions);

		return retObj;
	}

	/**
	 * Compares the given string with each stored transaction's market transaction id, ignoring
	 * case, and returns the stored object itself rather than a copy.
	 */
	static public Purchase findTransaction(Context context, String purchaseJson) {
		if (context == null) {
			return null;
		}
		
		createPreference(context);

		List<Purchase> transactions = loadTransactions(context);
		if (transactions == null || transactions.size() == 0) {
			return null;
		}
		
		for (Purchase purchase : transactions) {
			if (purchase.getTransactionIdOnMarket().equalsIgnoreCase(purchaseJson)) {
				return purchase;
			}
		}

		return null;
	}

	/**
	 * False for a null context, an empty store or no matching id.
	 */
	static public boolean haveTransaction(Context context, long transactionId) {
		if (context == null) {
			return false;
		}
		
		createPreference(context);

		List<Purchase> transactions = loadTransactions(context);
		if (transactions == null || transactions.size() == 0) {
			return false;
		}
		
		for (Purchase purchase : transactions) {
			if (purchase.getTransactionId() == transactionId) {
				return true;
			}
		}

		return false;
	}

	static public void saveTransactions(Context context, List<Purchase> transactions) {

		if (context == null) {
			return;
		}
		if(transactions == null){
			return;
		}

		JSONArray jsonArray = new JSONArray();
		// The index advances only after a successful put, so a purchase that fails to serialize is
		// dropped without leaving a gap in the array.
		int i = 0;
		for (Purchase purchase : transactions) {
			try {
				JSONObject obj = PurchaseImpl.getJSONObject(purchase);
				jsonArray.put(i, obj);
				i++;
			} catch (JSONException e) {
			}
		}
		
		// An empty list is stored as "[]", which loads back as an empty list rather than null.
		String transactionsAsJSON = jsonArray.toString();
		synchronized (DataManager.class) {
			createPreference(context);
			Editor editor = preference.edit();
			editor.putString(TRANSACTIONS, transactionsAsJSON);
			// commit writes synchronously, while the subscription status methods use apply
			// instead.
			editor.commit();
		}
	}

	static public List<Purchase> loadTransactions(Context context) {
		String transactionsAsJSON = null;
		synchronized (DataManager.class) {
			createPreference(context);
			transactionsAsJSON = preference.getString(TRANSACTIONS, "");
		}

		// An absent key gives null.
		if (transactionsAsJSON.length() == 0) {
			return null;
		}

		try {
			List<Purchase> transactions = new ArrayList<Purchase>();
			JSONArray array = new JSONArray(transactionsAsJSON);
			
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				PurchaseImpl purchase = new PurchaseImpl(jsonObject);
				transactions.add(purchase);
			}
			return transactions;
		}	catch (JSONException e) {
			// Any element that fails to parse discards the whole list: the result is null, not the
			// elements read so far.
			return null;
		}
	}
	
	static public void saveSubscriptionStatus(Context context, String sku, List<Map<String, Object>> results) {
		if (context == null) {
			return;
		}
		
		if (TextUtils.isEmpty(sku)) {
			return;
		}

		// Example: sku "gold" is stored under "subscriptionStatus_gold".
		String key = SUBSCRIPTIONS_STATUS + "_" + sku;
		
		// Null results clear the stored status for this sku instead of writing an empty array.
		if (results == null) {
			synchronized (DataManager.class) {
				createPreference(context);
				Editor editor = preference.edit();
				editor.remove(key);
				editor.apply();
			}
			return;
		}
		
		JSONArray resultArray = new JSONArray();
		// Each map becomes one JSON object with the same keys; a map for which JSONObject.put
		// throws is skipped.
		for (Map<String, Object> result : results) {
			try {
			JSONObject jsonResult = new JSONObject();			

			Set<Entry<String, Object>> set = result.entrySet(); 
			Iterator<Entry<String, Object>> i = set.iterator();

			while(i.hasNext()){
				Map.Entry<String, Object> me = (Map.Entry<String, Object>)i.next();
				jsonResult.put(me.getKey(), me.getValue());
			}
			
			resultArray.put(jsonResult);
			} catch (JSONException e) {
                e.printStackTrace();
			}
		}

		synchronized (DataManager.class) {
			createPreference(context);
						
			Editor editor = preference.edit();
			editor.putString(key, resultArray.toString());
			editor.apply();
		}
	}
	
	static public List<JSONObject> loadSubscriptionStatus(Context context, String sku) {
		if (context == null) {
			return null;
		}
		
		if (TextUtils.isEmpty(sku)) {
			return null;
		}

		// Unlike the other methods, this creates the preference only when none exists yet, so a
		// handle left by an earlier call is reused.
		if (preference == null) {
			createPreference(context);
		}
		
		String key = SUBSCRIPTIONS_STATUS + "_" + sku;
		
		String resultString = preference.getString(key, "");
		
		// Absent or empty stored text yields null; text that fails to parse yields an empty list,
		// and entries that are not objects are dropped.
		if (TextUtils.isEmpty(resultString)) {
			return null;
		}

		List<JSONObject> results = new ArrayList<JSONObject>();
		
		try {			
			JSONArray resultArray = new JSONArray(resultString);

			for (int i=0; i < resultArray.length(); i++) {
				JSONObject jsonObject = resultArray.optJSONObject(i);
				if (jsonObject != null) {
					results.add(jsonObject);
				}
			}
		} catch (JSONException e) {
            e.printStackTrace();
		}
		
		return results;
	}
	
	/**
	 * Filters the stored statuses for sku by their "productId", ignoring case. Entries with no
	 * productId read as "" and never match, since an empty productId is rejected above. Stored
	 * text that fails to parse returns null.
	 */
	static public List<JSONObject> getSubscriptionStatusWithProductId(Context context, String sku, String productId) {
		if (context == null) {
			return null;
		}
		
		if (TextUtils.isEmpty(sku)) {
			return null;
		}
		
		if (TextUtils.isEmpty(productId)) {
			return null;
		}

		String key = SUBSCRIPTIONS_STATUS + "_" + sku;
		
		createPreference(context);
		
		String resultString = preference.getString(key, "");
		
		if (TextUtils.isEmpty(resultString)) {
			return null;
		}

		try {
			JSONArray resultArray = new JSONArray(resultString);
			int arrayLength = resultArray.length();

			List<JSONObject> results = new ArrayList<JSONObject>();
			for (int i = 0; i < arrayLength; i++) {
				JSONObject result = (JSONObject) resultArray.get(i);
				if (result.optString("productId").equalsIgnoreCase(productId)) {
					results.add(result);
				}
			}

			return results;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Same filter as getSubscriptionStatusWithProductId, applied to the "itemId" field.
	 */
	static public List<JSONObject> getSubscriptionStatusWithItemId(Context context, String sku, String itemId) {
		if (context == null) {
			return null;
		}
		
		if (TextUtils.isEmpty(sku)) {
			return null;
		}
		
		if (TextUtils.isEmpty(itemId)) {
			return null;
		}

		String key = SUBSCRIPTIONS_STATUS + "_" + sku;
		
		createPreference(context);
		
		String resultString = preference.getString(key, "");
		
		if (TextUtils.isEmpty(resultString)) {
			return null;
		}

		try {
			JSONArray resultArray = new JSONArray(resultString);
			int arrayLength = resultArray.length();

			List<JSONObject> results = new ArrayList<JSONObject>();
			for (int i = 0; i < arrayLength; i++) {
				JSONObject result = (JSONObject) resultArray.get(i);
				if (result.optString("itemId").equalsIgnoreCase(itemId)) {
					results.add(result);
				}
			}

			return results;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Merges into the object stored for uniqueId: entries from excludeSubscriptions replace those
	 * with the same key, and the others are kept. Stored text that fails to parse is replaced by
	 * an object holding only the new entries.
	 */
	static public void saveExcludeSubscriptions(Context context, String uniqueId, Map<String, Purchase> excludeSubscriptions) {
		if( context == null) {
			return;
		}
		
		createPreference(context);
		
		String subsSkuString = preference.getString(PREFIX_EXCLUDE_SUBSCRIPTIONS + uniqueId, "");
		
		JSONObject obj = new JSONObject();
		
		if (subsSkuString.length() > 0) {
			try {
				obj = new JSONObject(subsSkuString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		Set<String> keys = excludeSubscriptions.keySet();
		
		for (String key : keys) {
			try {	
				obj.put(key, PurchaseImpl.getJSONObject(excludeSubscriptions.get(key)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		String result = obj.toString();
		
		synchronized (DataManager.class) {
			Editor editor = preference.edit();
			editor.putString(PREFIX_EXCLUDE_SUBSCRIPTIONS + uniqueId, result);
			editor.commit();
		}
	}
	
	/**
	 * Returns null when nothing is stored for uniqueId; stored text that fails to parse gives an
	 * empty map.
	 */
	static public Map<String, Purchase> loadExcludeSubscriptions(Context context, String uniqueId) {
		if( context == null ) {
			return null;
		}
				
		createPreference(context);
				
		String resultString = preference.getString(PREFIX_EXCLUDE_SUBSCRIPTIONS + uniqueId, "");
		
		if (TextUtils.isEmpty(resultString)) {
			return null;
		}
	
		JSONObject obj = new JSONObject();
		
		try {
			obj = new JSONObject(resultString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Map<String, Purchase> results = new HashMap<String, Purchase>();

		Iterator<String> keys = obj.keys();
		
		while(keys.hasNext()) {
			String key = (String) keys.next();
			
			if (TextUtils.isEmpty(key)) continue;

			try {
				// getString returns the nested object's JSON text, which is parsed again to build
				// the PurchaseImpl.
				PurchaseImpl purchase = new PurchaseImpl(new JSONObject(obj.getString(key)));
				
				results.put(key, purchase);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return results;
	}
	
	/**
	 * Removes every excluded entry whose nested "productId" equals sku exactly, case included,
	 * unlike the lookups above that ignore case. Values that are not objects are left in place.
	 * The object is written back even when nothing matched.
	 */
	static public void removeExcludeSubscription(Context context, String uniqueId, String sku) {
		if( context == null ) {
			return;
		}
		
		if (TextUtils.isEmpty(sku)) {
			return;
		}
		
		if (TextUtils.isEmpty(uniqueId)) {
			return;
		}
		
		createPreference(context);
		
		String subsSkuString = preference.getString(PREFIX_EXCLUDE_SUBSCRIPTIONS + uniqueId, "");
		
		JSONObject purchasedStatuses = new JSONObject();
		
		if (subsSkuString.length() > 0) {			
			try {
				purchasedStatuses = new JSONObject(subsSkuString);				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		Iterator<?> keys = purchasedStatuses.keys();
		// Keys are collected first and removed after the loop, because removing entries while
		// iterating keys() would change the map being iterated.
		List<String> removeKeys = new ArrayList<String>();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			try {
				Object object = purchasedStatuses.get(key);
				if (!(object instanceof JSONObject)) {
					continue;
				}
				JSONObject statuses = purchasedStatuses.getJSONObject(key);
				if (statuses.optString("productId").equals(sku)) {
					removeKeys.add(key);
				}
			} catch (JSONException e) {
				Log.d(TAG, e.getMessage() + " (removeExcludeSubscription)");				
			}
		}
		
		for (String key : removeKeys) {
			purchasedStatuses.remove(key);
		}
		
		String result = purchasedStatuses.toString();
		
		synchronized (DataManager.class) {
			Editor editor = preference.edit();
			editor.putString(PREFIX_EXCLUDE_SUBSCRIPTIONS + uniqueId, result);
			editor.apply();
		}
	}

	static public void addInappPendingPurchase(Context context, Purchase purchase) {
		if( context == null ) {
			return;
		}
		if(purchase == null) {
			return;
		}
		createPreference(context);

		// Because the load defaults to "{}", the first pending purchase finds an empty object.
		// Stored text that fails to parse yields null, and the purchase is then not recorded.
		JSONObject jsonObj = loadInappPendingPurchase(context);
		if (jsonObj != null) {		
			try {
				// A token already present has its transaction id overwritten.
				jsonObj.put(purchase.getToken(), purchase.getTransactionId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			preference.edit().putString(PENDING_PURCHASE, jsonObj.toString()).apply();
		}
	}

	/**
	 * Replaces the whole pending map rather than merging with what is stored.
	 */
	static public void saveInappPendingPurchases(Context context, Map<String, Long> purchases) {
		if (context == null) {
			return;
		}

		if(purchases == null) {
			return;
		}
		
		createPreference(context);
		JSONObject obj = new JSONObject();
		for (Map.Entry<String, Long> entry : purchases.entrySet()) {
			try {
				obj.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		preference.edit().putString(PENDING_PURCHASE, obj.toString()).apply();
	}


	/**
	 * Returns the transaction id saved for token, or 0 when the context, token or entry is
	 * missing, so 0 also means not found.
	 */
	static public long findInappPendingPurchase(Context context, String token) {
		if (context == null) {
			return 0;
		}
		
		if(TextUtils.isEmpty(token)) {
			return 0;
		}
		
		createPreference(context);
			
		// Get the JSONObject.
		JSONObject savedObject = loadInappPendingPurchase(context);
		
		if (savedObject != null) {
			return savedObject.optLong(token, 0);
		}
		
		return 0;
	}
	
	static private JSONObject loadInappPendingPurchase(Context context) {
		if (context == null) {
			return null;
		}
		
		createPreference(context);
		String tokenJson = preference.getString(PENDING_PURCHASE, "{}");
		try {
			return new JSONObject(tokenJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
