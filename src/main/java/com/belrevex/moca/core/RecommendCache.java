/*
 * Keeps a per-suffix collection of recommended strings keyed by timestamp, stored as Gson JSON of
 * a TreeMap in a SharedPreferences file named by prefix plus suffix. addRecommended merges new
 * entries into the stored map. getRecommendedJson loads the map, prunes expired timestamps, writes
 * the pruned map back and returns the remaining distinct values as a JSON array. Both paths read
 * through loadRecommended, so a missing or empty store acts as an empty map.
 */
package com.belrevex.moca.core;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevex.moca.MainApplication;
import com.belrevex.moca.util.TimeUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class RecommendCache {
	
	public static final String SHARE_PREFS_PREFIX = "share_recommended";
	public static final String KEY_RECOMMENDED = "key_recommended";
	
	public static String getRecommendedJson(String suffix){
		Gson gson = new Gson();
		TreeMap<Long, String> recommendeds = loadRecommended(suffix);
		// An empty store returns "" and skips the write-back, so nothing is committed.
		if(recommendeds == null || recommendeds.isEmpty()){
			return "";
		}
		// Keys are timestamps in ascending order: drop expired entries from the front
		Iterator<Map.Entry<Long, String>> iterator = recommendeds.entrySet().iterator();
		while(iterator.hasNext()){
			if(TimeUtil.isExpired(iterator.next().getKey())){
				iterator.remove();
			}else{
				break;
			}
		}
		saveRecommended(suffix, recommendeds);
		// Values pass through a HashSet, so a string stored under two timestamps appears once, and
		// the output order does not follow the timestamps.
		return gson.toJson(new HashSet<String>(recommendeds.values()));
	}
	
	private static TreeMap<Long, String> loadRecommended(String suffix){
		Gson gson = new Gson();
		SharedPreferences shared = MainApplication.getInstance().getSharedPreferences(
				SHARE_PREFS_PREFIX+suffix, Activity.MODE_PRIVATE);
		String loadUserJson = shared.getString(KEY_RECOMMENDED, "");
		// Gson yields null for the empty default string, which the check below turns into an empty
		// map.
		TreeMap<Long, String>  map = gson.fromJson(loadUserJson, new TypeToken<TreeMap<Long, String>>() {}.getType());
		if(map == null){
			map = new TreeMap<Long, String>();
		}
		return map;
	}
	
	private static boolean saveRecommended(String suffix,TreeMap<Long, String> maps){
		Gson gson = new Gson();
		SharedPreferences shared = MainApplication.getInstance().getSharedPreferences(
				SHARE_PREFS_PREFIX+suffix, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		String saveJson = gson.toJson(maps, new TypeToken<TreeMap<Long, String>>(){}.getType());
		editor.putString(KEY_RECOMMENDED, saveJson);
		return editor.commit();		
	}	
	
	/**
	 * 添加推荐用户
	 * 
	 */
	public static boolean addRecommended(String suffix, TreeMap<Long, String> recommended){
		TreeMap<Long, String> maps;
		SharedPreferences shared = MainApplication.getInstance().getSharedPreferences(
				SHARE_PREFS_PREFIX+suffix, Activity.MODE_PRIVATE);
		maps = loadRecommended(suffix);
		boolean success = false;
		if(recommended!=null && !recommended.isEmpty()){
			// putAll overwrites any stored entry with the same timestamp key; null or empty input
			// writes nothing and returns false.
			maps.putAll(recommended);
			SharedPreferences.Editor editor = shared.edit();
			Gson gson = new Gson();
			String saveJson = gson.toJson(maps, new TypeToken<TreeMap<Long, String>>(){}.getType());
			editor.putString(KEY_RECOMMENDED, saveJson);
			success = editor.commit();
		}
		return success;
	}
}
