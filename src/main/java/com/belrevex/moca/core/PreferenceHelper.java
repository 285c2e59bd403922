/*
 * Each method forwards its arguments unchanged to the matching PreferenceStore method and returns
 * its result, so defaults, hash handling and failures all follow PreferenceStore.
 */
package com.belrevex.moca.core;

/**
 * Older name of {@link PreferenceStore}; the hash argument selects the per-user file as there.
 */
public class PreferenceHelper {

	/**
	 * save takes no hash and calls the two-argument putString, unlike putString here, which passes
	 * one.
	 */
	public static Boolean save(String key, String value) {
		return PreferenceStore.putString(key, value);
	}

	public static String getString(String hash, String key, String defValue) {
		return PreferenceStore.getString(hash, key, defValue);
	}

	public static Boolean putString(String hash, String key, String value) {
		return PreferenceStore.putString(hash, key, value);
	}

	public static int getInt(String hash, String key, int defValue) {
		return PreferenceStore.getInt(hash, key, defValue);
	}

	public static Boolean putInt(String hash, String key, int value) {
		return PreferenceStore.putInt(hash, key, value);
	}

	public static long getLong(String hash, String key, long defValue) {
		return PreferenceStore.getLong(hash, key, defValue);
	}

	public static Boolean putLong(String hash, String key, long value) {
		return PreferenceStore.putLong(hash, key, value);
	}

	public static boolean remove(String hash, String key) {
		return PreferenceStore.remove(hash, key);
	}
}
