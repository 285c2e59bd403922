package com.belrevex.moca.util.imagecache;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Album thumbnails: a local picture decoded at a given size, handed on to
 * Universal-Image-Loader.
 */
public class ImageCacheHelper {
	private static ImageCacheHelper instance;

	private ImageCacheHelper() {
	}

	public static synchronized ImageCacheHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCacheHelper();
		}
		return instance;
	}

	public static ImageCacheHelper create(Context context) {
		return getInstance(context);
	}

	/**
	 * Shows the picture at path (a local path or URL) in imageView, decoded for width x height
	 * pixels, with placeholderRes while it loads and when it fails.
	 */
	public void displayImage(ImageView imageView, String path, int placeholderRes, int width, int height) {
		if (imageView == null) {
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(placeholderRes)
				.showImageForEmptyUri(placeholderRes).showImageOnFail(placeholderRes).cacheInMemory(true)
				.considerExifParams(true).build();
		ImageManager.loader().displayImage(ImageManager.toUri(path), new ImageViewAware(imageView), options,
				new ImageSize(width, height), null, null);
	}

	public void display(ImageView imageView, String path, int placeholderRes, int width, int height) {
		displayImage(imageView, path, placeholderRes, width, height);
	}
}
