package com.belrevex.moca.util.volume;

/**
 * The chat screen's name for {@link com.belrevex.moca.util.media.MediaFileUtil}: the photo the
 * camera has just written.
 */
public class MediaFileUtil {

	public static String getCameraImagePath() {
		return com.belrevex.moca.util.media.MediaFileUtil.getCaptureFilePath();
	}
}
