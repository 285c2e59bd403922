/*
 * Copies a Dictionary key by key into a new Hashtable, so later puts or removes on one do not show
 * in the other; the strings themselves are shared.
 */
package com.belrevex.mobile.android.preference;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

public final class DictionaryUtils {

	private DictionaryUtils() {
	}

	/**
	 * A modifiable copy; null gives an empty dictionary.
	 */
	public static Dictionary<String, String> clone(Dictionary<String, String> source) {
		Hashtable<String, String> copy = new Hashtable<String, String>();
		if (source != null) {
			Enumeration<String> keys = source.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				copy.put(key, source.get(key));
			}
		}
		return copy;
	}
}
