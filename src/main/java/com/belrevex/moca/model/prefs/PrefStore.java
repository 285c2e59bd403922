package com.belrevex.moca.model.prefs;

public interface PrefStore
{
	void remove( String key );

	int getInt( String key, int objectValue );

	String getString( String key, String objectValue );

	boolean getBoolean( String key, boolean objectValue );

	/**
	 * Unlike getInt, the fallback here is passed as a String.
	 */
	int updateSetting( String key, String defaultValue );

	/**
	 * Stores value under key for the current user, replacing what was there.
	 */
	void putString( String key, String value );

}
