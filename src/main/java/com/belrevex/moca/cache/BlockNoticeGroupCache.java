/*
 * Keeps, per username, a set of strings for blocked group notices in a static map shared by all
 * callers. Unlike the blacklist cache, getBlocks never reads the store, so callers must run
 * loadFrom first to see saved entries. saveTo persists changes as a JSON array under type
 * "BLOCK_GROUP_NOTICE" with an empty key. All sets come from setOf, so concurrent callers for one
 * user share a single synchronized set.
 */
package com.belrevex.moca.cache;

import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.model.cache.CacheKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class BlockNoticeGroupCache {
	private static final String TAG = "BlockNoticeGroupCache";


	private static Map<String, Set<String> > blocks = new ConcurrentHashMap<String, Set<String>>();

	
	/**
	 * With autoCreate false, an unseen user gives null; with true, an empty set is registered and
	 * an empty array is returned. The array is a copy, so changing it does not touch the cache.
	 */
	public static String[] getBlocks(String username, boolean autoCreate) {
		Set<String> blocksSet = blocks.get(username);
		if(blocksSet == null && autoCreate) {
			blocksSet = setOf(username);
		}
		LogUtil.debug(TAG, "getBlocks------->" + blocksSet);
		return blocksSet == null ? null : blocksSet.toArray(new String[blocksSet.size()]);
	}
	
	/**
	 * Returns a fresh list copy, or null when the user has no set and autoCreate is false.
	 */
	public static List<String> getBlockList(String username, boolean autoCreate) {
		String[] blocksArray = getBlocks(username, autoCreate);
		if(blocksArray != null){
			List<String> block = new ArrayList<String>();
			for (int i = 0; i < blocksArray.length; i++) {
				block.add(blocksArray[i]);
			}
			return block;
		}
		return null;	
	}
	

	public static void add(String username, String... blocks) {
		if(username == null || blocks == null) return;
		
		Set<String> sBlocks = setOf(username);
		sBlocks.addAll(Arrays.asList(blocks));
		LogUtil.debug(TAG, "add------->" + sBlocks);
	}
	
	public static void clear(String username) {
		if(username == null) return;
		Set<String> blocksSet = blocks.get(username);
		if(blocksSet == null) return;
		blocksSet.clear();
		LogUtil.debug(TAG, "clear------->" + blocksSet);
		
	}
	
	/**
	 * Uses removeAll, so the result is true when any listed entry was present. A null username or
	 * array, or a user without a set, gives false.
	 */
	public static boolean remove(String username, String... blocksSet) {
		if(username == null || blocksSet == null) return false;
		Set<String> sBlocks = blocks.get(username);
		LogUtil.debug(TAG, "remove------->" + sBlocks);
		return sBlocks != null ? sBlocks.removeAll(Arrays.asList(blocksSet)) : false;
	}
	
	public static void saveTo(CacheKeys store, String username) {
		if(store == null || username == null) return;
		
		Set<String> blocksSet = blocks.get(username);
		if(blocksSet == null) return;
		
		String json = toJsonArray(blocksSet.toArray(new String[blocksSet.size()]));
		store.putCacheValue(username, "BLOCK_GROUP_NOTICE", "", json);
		LogUtil.error("MC", json);
		LogUtil.debug(TAG, "storeTo------->" + blocksSet);
		
	}
	
	/**
	 * Adds stored entries to the existing set rather than replacing it: set {a} with stored ["b"]
	 * gives {a, b}. A null value or invalid JSON leaves the set unchanged, but setOf has already
	 * registered it.
	 */
	public static void loadFrom(CacheKeys store, String username) {
		if(store == null || username == null) return;
		
		Set<String> blocksSet = setOf(username);
		
		String json =  store.getCacheValue(username, "BLOCK_GROUP_NOTICE", "");
		
		try {
			Set<String> cache = parseSet(json);
			
			if(cache != null && cache.size() > 0)
				blocksSet.addAll(cache);
			LogUtil.debug(TAG, "loadFrom------->" + blocksSet);
		} catch (MCException e) {
			return;
		}
	}
	
	/**
	 * The user's set; made and stored under the map's lock when there is none yet.
	 */
	private static Set<String> setOf(String username) {
		synchronized (blocks) {
			Set<String> blocksSet = blocks.get(username);
			if(blocksSet == null) {
				blocksSet = Collections.synchronizedSet(new HashSet<String>());
				blocks.put(username, blocksSet);
			}
			return blocksSet;
		}
	}

	/**
	 * Null input gives null. Otherwise every array element becomes a string via optString and
	 * duplicates collapse, so ["a","a"] yields {a}. Bad JSON is rethrown as MCException(4).
	 */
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
