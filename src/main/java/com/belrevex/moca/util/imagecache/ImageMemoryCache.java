package com.belrevex.moca.util.imagecache;

import android.graphics.Bitmap;

/**
 * Older name of {@link ImageManager}'s memory cache.
 */
public class ImageMemoryCache {

	public void putBitmap(String url, Bitmap bitmap) {
		ImageManager.getInstance().putBitmap(url, bitmap);
	}
}
