package com.belrevex.moca.util;

import java.io.File;

import android.content.Context;

import com.belrevex.moca.MainApplication;

/**
 * Where the app keeps its files: a root under the app's external files folder (its internal
 * files folder when there is no external storage), with the caches below root/cache/. Every
 * folder returned ends in "/" and exists.
 */
public class StoragePaths {

	private static String dir(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path.endsWith("/") ? path : path + "/";
	}

	/** The app's root folder. */
	public static String getRootDir() {
		Context context = MainApplication.getContext();
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		return dir(base.getAbsolutePath() + "/");
	}

	/** All caches: what the settings screen measures and clears. */
	public static String getRootCacheDir() {
		return dir(getRootDir() + "cache/");
	}

	public static String getAvatarDir() {
		return dir(getRootCacheDir() + "avatar/");
	}

	public static String getVideoDir() {
		return dir(getRootCacheDir() + "video/");
	}

	public static String getVoiceDir() {
		return dir(getRootCacheDir() + "voice/");
	}

	public static String getTempDir() {
		return dir(getRootCacheDir() + "temp/");
	}

	/** Pictures the app makes itself (map screenshots, camera shots). */
	public static String getImagePath() {
		return dir(getRootCacheDir() + "image/");
	}

	public static String getStoragePath() {
		return getImagePath();
	}

	public static String getDirectory() {
		return getImagePath();
	}

	/**
	 * Creates every folder above (and the data folder of {@link DataPathUtil}).
	 */
	public static void ensureDirectories() {
		getAvatarDir();
		getVideoDir();
		getVoiceDir();
		getTempDir();
		getImagePath();
		DataPathUtil.getDataBasePath();
	}
}
