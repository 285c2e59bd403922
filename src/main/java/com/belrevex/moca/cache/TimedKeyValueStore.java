/*
 * Implements CacheKeys on top of JsonFileStore. Each value is wrapped in a JSON object together
 * with its write time in milliseconds, so callers can read back both the value and when it was
 * saved.
 */
package com.belrevex.moca.cache;

import android.content.Context;

import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.util.StringUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TimedKeyValueStore implements CacheKeys {

	private static final String VALUE_KEY = "value";
	
	private static final String TIME_KEY = "time";
	
	private JsonFileStore store;
	
	public TimedKeyValueStore(Context ctx) {
		this.store = JsonFileStore.getInstance(ctx);
	}
	
	@Override
	public String getCacheValue(String userId, String type, String key) {
		JSONObject json = store.getJson(buildKey(userId, type, key));
		// A stored record without a value gives an empty string from optString; no record gives
		// null.
		return json != null ? json.optString(VALUE_KEY) : null;
	}

	@Override
	public Date getCacheTime(String userId, String type, String key) {
		JSONObject json = this.store.getJson(buildKey(userId, type, key));
		if(json != null)
			return new Date(json.optLong(TIME_KEY));
		return null;
	}

	@Override
	public void putCacheValue(String userId, String type, String key, String value) {
		JSONObject json = new JSONObject();
		try {
			json.put(TIME_KEY, new Date().getTime());
			json.put(VALUE_KEY, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.store.putJson(buildKey(userId, type, key), json);
	}

	/**
	 * Joins the parts with underscores, and a null or empty userId becomes "". So ("u1",
	 * "BLACKLIST", "") gives "u1_BLACKLIST_" and (null, "BLACKLIST", "") gives "_BLACKLIST_".
	 */
	private String buildKey(String userId, String type, String key) {
		if(StringUtil.isEmpty(userId)) userId = "";
		StringBuilder fileName = new StringBuilder(userId).append("_").append(type).append("_").append(key);
		return fileName.toString();
	}

	@Override
	public void clearAll() {
		this.store.clearAll();
	}

}
