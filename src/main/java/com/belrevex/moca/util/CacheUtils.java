package com.belrevex.moca.util;

import java.io.File;

import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.util.imagecache.ImageManager;

/**
 * Cached files: the start image, downloaded APKs, cache sizes and clearing. What
 * {@link FileUtil} already does is handed on to it.
 */
public class CacheUtils {

	public static String getStartImagePath() {
		return FileUtil.getStartImagePath();
	}

	public static void deleteStartImage() {
		FileUtil.deleteStartImage();
	}

	/**
	 * Local file for a download URL (its last path segment in the data folder); null for no URL.
	 */
	public static String getCachePath(String url) {
		if (StringUtils.isBlank(url)) {
			return null;
		}
		return FileUtil.getApkFilePath(url);
	}

	/**
	 * Bytes under dir, sub-folders included; 0 when dir is missing or unreadable.
	 */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return 0;
		}
		try {
			return FileUtil.getFileSize(dir);
		} catch (Exception e) {
			LogUtil.error("CacheUtils", "size of " + dir + ": " + e);
			return 0;
		}
	}

	/** "1.50K", "2.00M" ... */
	public static String formatFileSize(long size) {
		return FileUtil.FormetFileSize(size);
	}

	/**
	 * Deletes the direct children of dir.
	 */
	public static void deleteFilesIn(File dir) {
		FileUtil.deleteFilesByDirectory(dir);
	}

	/**
	 * Empties the data and temporary folders, the image caches (memory and disk) and the
	 * folder of pictures the app made.
	 */
	public static void clearCaches() {
		ImageManager.getInstance().clearCaches();
		FileUtil.deleteCacheFiles();
		FileUtil.deleteFilesByDirectory(new File(StoragePaths.getImagePath()));
	}
}
