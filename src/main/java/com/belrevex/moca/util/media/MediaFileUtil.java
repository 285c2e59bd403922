package com.belrevex.moca.util.media;

import java.io.File;

import com.belrevex.moca.util.StoragePaths;

/**
 * The file the camera writes a photo into: prepareCaptureFile picks a new one before the camera
 * is started, getCaptureFilePath gives it back when the photo is to be read.
 */
public class MediaFileUtil {
	private static String captureFilePath = null;

	public static synchronized void prepareCaptureFile() {
		File file = new File(StoragePaths.getImagePath() + "IMG_" + System.currentTimeMillis() + ".jpg");
		captureFilePath = file.getAbsolutePath();
	}

	public static synchronized String getCaptureFilePath() {
		if (captureFilePath == null) {
			prepareCaptureFile();
		}
		return captureFilePath;
	}
}
