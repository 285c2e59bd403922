/*
 * Keeps each user's blacklist as a set of strings in a static map shared by all callers, keyed by
 * username. getBlacklist fills a missing entry from the "TempCache" store through loadFrom. add,
 * remove and clear change the in-memory set, and saveTo writes the set back as a JSON array under
 * type "BLACKLIST" with an empty key. Sets are created only through setOf, so every caller for the
 * same user works on one shared set.
 */
package com.belrevex.moca.cache;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.mediator.ServiceMediator;
import com.belrevex.moca.model.cache.CacheKeys;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class BlacklistCache {

	private static final String TAG = "BlackCache";
	//Map : key is username , values is blacklist.
	private static Map<String, Set<String> > blacklists = new ConcurrentHashMap<String, Set<String>>();

	private CacheKeys store;
	
	/**
	 * Loads from the store only when no set exists yet and the application context is set. Once
	 * loadFrom gets a non-null store it registers a set even if nothing is stored, so autoCreate
	 * only matters when the context or the store is missing. Returns a copied array, or null when
	 * there is still no set.
	 */
	public static String[] getBlacklist(String username, boolean autoCreate) {
		Set<String> blacks = blacklists.get(username);
		if(blacks == null && MainApplication.appContext != null) {
			CacheKeys store = (CacheKeys) new ServiceMediator(MainApplication.appContext).getService("TempCache");
			loadFrom(store, username);
			blacks = blacklists.get(username);
		}
		if(blacks == null && autoCreate) {
			blacks = setOf(username);
		}
		LogUtil.debug(TAG, "getBlacks------->" + blacks);
		return blacks == null ? null : blacks.toArray(new String[blacks.size()]);
	}
	
	public static void add(String username, String... blacks) {
		if(username == null || blacks == null) return;
		
		// setOf rather than a plain get, so adding for an unknown user creates the set first.
		Set<String> sBlacks = setOf(username);
		sBlacks.addAll(Arrays.asList(blacks));
		LogUtil.debug(TAG, "add------->" + sBlacks);
	}
	
	public static void clear(String username) {
		if(username == null) return;
		Set<String> sBlacks = blacklists.get(username);
		if(sBlacks == null) return;
		sBlacks.clear();
		LogUtil.debug(TAG, "clear------->" + sBlacks);
		
	}
	
	public static boolean remove(String username, String... blacks) {
		if(username == null || blacks == null) return false;
		
		Set<String> sBlacks = blacklists.get(username);
		LogUtil.debug(TAG, "remove------->" + sBlacks);
		// True only if at least one given name was in the set; an unknown user gives false.
		return sBlacks != null ? sBlacks.removeAll(Arrays.asList(blacks)) : false;
	}
	
	public static void saveTo(CacheKeys store, String username) {
		if(store == null || username == null) return;
		
		Set<String> blacks = blacklists.get(username);
		if(blacks == null) return;
		
		String json = toJsonArray(blacks.toArray(new String[blacks.size()]));
		store.putCacheValue(username, "BLACKLIST", "", json);
		LogUtil.error("MC", json);
		LogUtil.debug(TAG, "storeTo------->" + blacks);
		
	}
	
	/**
	 * Merges what is stored into the current set instead of replacing it, so names added before
	 * the load stay. A missing value, or one that fails to parse, leaves the set as it was, though
	 * setOf has already registered it.
	 */
	public static void loadFrom(CacheKeys store, String username) {
		if(store == null || username == null) return;
		
		Set<String> blacks = setOf(username);
		
		String json =  store.getCacheValue(username, "BLACKLIST", "");
		
		try {
			Set<String> cache = parseSet(json);
			
			if(cache != null && cache.size() > 0)
				blacks.addAll(cache);
			LogUtil.debug(TAG, "loadFrom------->" + blacks);
		} catch (MCException e) {
			return;
		}
	}
	
	/**
	 * The user's set; made and stored under the map's lock when there is none yet.
	 */
	private static Set<String> setOf(String username) {
		synchronized (blacklists) {
			Set<String> blacks = blacklists.get(username);
			if(blacks == null) {
				blacks = Collections.synchronizedSet(new HashSet<String>());
				blacklists.put(username, blacks);
			}
			return blacks;
		}
	}

	private static Set<String> parseSet(String json) throws MCException {
		if(json == null) return null;
		
		try {
			JSONArray array = new JSONArray(json);
			Set<String > set = new HashSet<String>();
			for(int i = 0; i < array.length(); i++) {
				set.add(array.optString(i));
			}
			return set;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCException(4);
		}
		
	}
	
	private static String toJsonArray(String... array){
		if(array == null) return null;
		
		JSONArray jsonArray = new JSONArray();
		for(String s : array) 
			jsonArray.put(s);
		return jsonArray.toString();
	}
}
