package com.belrevex.moca.util.volume;

import android.graphics.Bitmap;

import com.belrevex.moca.util.BitmapUtil;

/**
 * Video thumbnails; hands on to {@link BitmapUtil}.
 */
public class ThumbnailUtil {

	/**
	 * A w x h thumbnail of the video at path (kind as MediaStore.Video.Thumbnails); null when
	 * there is none.
	 */
	public static Bitmap createVideoThumbnail(String path, int w, int h, int kind) {
		return BitmapUtil.getVideoThumbnail(path, w, h, kind);
	}
}
