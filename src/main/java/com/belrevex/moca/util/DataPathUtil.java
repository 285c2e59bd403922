package com.belrevex.moca.util;

import java.io.File;

/**
 * The data folder (logs, start image, downloaded APKs) and its temporary folders, under the
 * root of {@link StoragePaths}. Every folder returned ends in "/" and exists.
 */
public class DataPathUtil {

	private static String dir(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}

	public static String getDataBasePath() {
		return dir(StoragePaths.getRootDir() + "data/");
	}

	public static String getVideoTempPath() {
		return dir(getDataBasePath() + "temp/video/");
	}

	public static String getImageTempPath() {
		return dir(getDataBasePath() + "temp/image/");
	}

	public static String getAudioTempPath() {
		return dir(getDataBasePath() + "temp/audio/");
	}

	public static String getPublicTempPath() {
		return dir(getDataBasePath() + "temp/public/");
	}
}
