/*
 * Holds a table of string keys to small integers, parsed from the "checkCode" preference and
 * loaded lazily on the first lookup. loadCodes swaps in a fully built map, so readers never see a
 * partly filled one.
 */
package com.belrevex.moca.cache;

import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CheckCodeMap {

	private static volatile Map<String, Integer> codes = new ConcurrentHashMap<String, Integer>();

	/**
	 * Unknown keys give 0. While the preference is absent or not exactly 180 characters, the map
	 * stays empty, so each call retries the load.
	 */
	public static int getCode(String c) {
		Map<String, Integer> m = codes;
		if (m == null || m.size() == 0) {
			loadCodes();
			m = codes;
		}
		return m != null && m.containsKey(c) ? m
				.get(c) : 0;
	}

	public static synchronized void loadCodes() {
		String str = PreferenceStore.getString("checkCode", "");
		if (StringUtil.isNotEmpty(str) && str.length() == 36 * 5) {

			Map<String, Integer> loaded = new ConcurrentHashMap<String, Integer>();

			// First part: 36 entries of 3 chars, keyed by "_" + first char
			for (int i = 0; i < 36; i++) {
				String s = str.substring(i * 3, i * 3 + 3);
				loaded.put("_" + s.charAt(0), Integer.valueOf(s.substring(1)));
			}
			// Second part: 36 entries of 2 chars, keyed by the first char
			for (int i = 0; i < 36; i++) {
				// The second part starts after the first 108 characters: entry i=0 reads
				// characters 108-109 and is keyed by character 108.
				String s = str.substring(i * 2 + 36 * 3,
						i * 2 + 36 * 3 + 2);
				loaded.put(String.valueOf(s.charAt(0)), Integer.valueOf(s.substring(1)));
			}
			codes = loaded;
		}
		LogUtil.debug("MC", "map : " + codes);
		LogUtil.debug("MC", "size : " + codes.size());
	}
}
