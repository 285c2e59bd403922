package com.belrevex.moca.util.imagecache;

import java.io.IOException;

import android.graphics.Bitmap;

import com.belrevex.moca.core.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/**
 * The disk cache of pictures, handed on to Universal-Image-Loader's: a picture saved under a
 * URL is what the loaders show for that URL from then on.
 */
public class ImageCacheConfig {

	/**
	 * Stores bitmap as the picture of url (replacing any older one in memory too).
	 */
	public void saveBitmap(Bitmap bitmap, String url) {
		if (bitmap == null || url == null) {
			return;
		}
		ImageLoader loader = ImageManager.loader();
		String uri = ImageManager.toUri(url);
		MemoryCacheUtils.removeFromCache(uri, loader.getMemoryCache());
		try {
			loader.getDiskCache().save(uri, bitmap);
		} catch (IOException e) {
			LogUtil.error("ImageCacheConfig", "cannot cache " + url + ": " + e);
		}
	}
}
