/*
 * Maps remote image URLs to local file paths. Pairs live in a ConcurrentHashMap and are also kept
 * in a private SharedPreferences file. The first getPath or putPath call loads the stored pairs
 * and drops those whose file no longer exists, so later lookups only read memory. putPath writes
 * each new pair to both the map and the preferences.
 */
package com.belrevex.moca.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belrevex.moca.MainApplication;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * Title: FileMapUtils
 * </p>
 * <p>
 * Description: 根据图片地址获取图片本地文件
 * </p>
 * 
 */
public class FileMapUtils {

	private static SharedPreferences sharedPreferences;
	private static boolean inited = false;
	private static Map<String, String> cache = new ConcurrentHashMap<String, String>();

	private static void checkInited() {
		if (!inited) {
			sharedPreferences = MainApplication.getAppContext().getSharedPreferences(
					"fc.properties", Context.MODE_PRIVATE);
			Map<String, ?> all = sharedPreferences.getAll();
			Set<? extends Entry<String, ?>> entries = all.entrySet();
			Iterator<? extends Entry<String, ?>> it = entries.iterator();
			while (it.hasNext()) {
				Entry<String, ?> entry = it.next();
				String value = (String) entry.getValue();
				File file = new File(value);
				if (!file.exists()) {
					// A stale entry is removed from storage as well as skipped, so it is not
					// scanned again on the next start.
					sharedPreferences.edit().remove(entry.getKey()).commit();
				} else {
					cache.put(entry.getKey(), value);
				}
			}
			// Set only after the scan, so every later call skips the disk check.
			inited = true;
		}
	}

	/**
	 * getPath:根据url获取本机路径，返回null则表示没有记录 <br/>
	 * 
	 * @param url
	 *            ，远程存储路径
	 * @return String
	 */
	public static String getPath(String url) {
		checkInited();
		if (url == null || TextUtils.isEmpty(url)) {
			return null;
		}
		// Gives null for URLs never stored, or whose file was missing at load time. A file deleted
		// after loading is still returned.
		return cache.get(url);
	}

	/**
	 * <p>
	 * Title: putPath
	 * </p>
	 * <p>
	 * Description: 插入一个url地址对应的path
	 * </p>
	 * 
	 * 
	 * @param url
	 *            ，远程存储路径
	 * @param path
	 *            ，本地保存的文件路径
	 */
	public static void putPath(String url, String path) {
		checkInited();
		if (StringUtils.isBlank(url) || StringUtils.isBlank(path)) {
			return;
		}
		cache.put(url, path);
		sharedPreferences.edit().putString(url, path).commit();

	}

}
