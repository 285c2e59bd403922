package com.belrevex.moca.util;

import java.io.File;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrevex.moca.MainApplication;

/**
 * Local file of a chat media item, by the item's name (the file's MD5): set when the app sends
 * or downloads the file, so it is shown or played from disk instead of the server. Kept in the
 * preferences file "path_cache", so it survives a restart.
 */
public class PathCache {
	private static final String PREFS = "path_cache";

	private static SharedPreferences prefs() {
		return MainApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void putPath(String name, String path) {
		if (name == null || name.length() == 0 || path == null) {
			return;
		}
		prefs().edit().putString(name, path).apply();
	}

	/**
	 * The local path, or null when none is known or the file is gone.
	 */
	public static String getPath(String name) {
		if (name == null) {
			return null;
		}
		String path = prefs().getString(name, null);
		if (path == null) {
			return null;
		}
		if (!new File(path).exists()) {
			prefs().edit().remove(name).apply();
			return null;
		}
		return path;
	}
}
