package com.belrevex.mobile.core.config.api;

import java.util.Dictionary;

/**
 * Named sets of string preferences that survive a restart.
 */
public interface IPreferenceManager {

	boolean hasPreference(String name);

	/**
	 * A copy of the stored entries, or null when the preference does not exist.
	 */
	Dictionary<String, String> getPreference(String name);

	/**
	 * Replaces the stored entries of the preference, creating it if needed.
	 */
	void putPreference(String name, Dictionary<String, String> values);

	/**
	 * Creates the preference with the given entries, replacing any it had.
	 */
	void newPreference(String name, Dictionary<String, String> values);
}
