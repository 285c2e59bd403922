package com.belrevex.moca.util.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The app's image loader: shows remote or local pictures in image views through
 * Universal-Image-Loader (which MainApplication sets up), and keeps a small memory cache of
 * bitmaps the chat list decodes itself (getBitmap / putBitmap).
 */
public class ImageManager {

	/**
	 * Told when a picture asked for with displayRounded has arrived (already made round).
	 */
	public interface ImageLoadedListener {
		void imageLoaded(Bitmap bitmap, String url);
	}

	private static ImageManager instance;

	/** Bitmaps by URL, up to an eighth of the heap. */
	private final LruCache<String, Bitmap> memoryCache;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ImageManager() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized ImageManager getInstance() {
		if (instance == null) {
			instance = new ImageManager();
		}
		return instance;
	}

	/**
	 * UIL's loader, set up with defaults if MainApplication has not done it.
	 */
	static ImageLoader loader() {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			Context context = MainApplication.getContext();
			loader.init(ImageLoaderConfiguration.createDefault(context));
		}
		return loader;
	}

	/**
	 * UIL wants a scheme: a bare local path becomes a file:// URI; null stays null.
	 */
	static String toUri(String url) {
		if (url == null) {
			return null;
		}
		String trimmed = url.trim();
		if (trimmed.startsWith("/")) {
			return "file://" + trimmed;
		}
		return trimmed;
	}

	private static DisplayImageOptions options(int placeholderRes, boolean keepCurrent) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565);
		if (placeholderRes > 0) {
			builder.showImageForEmptyUri(placeholderRes).showImageOnFail(placeholderRes);
			if (!keepCurrent) {
				builder.showImageOnLoading(placeholderRes);
			}
		}
		builder.resetViewBeforeLoading(!keepCurrent && placeholderRes <= 0);
		return builder.build();
	}

	// ------------------------------------------------------------------ showing pictures

	/**
	 * Shows url in imageView, with placeholderRes (if above 0) while it loads, for an empty
	 * URL, and when loading fails.
	 */
	public void displayImageAt(String url, ImageView imageView, int placeholderRes) {
		if (imageView == null) {
			return;
		}
		loader().displayImage(toUri(url), imageView, options(placeholderRes, false));
	}

	public void displayImage(String url, ImageView imageView, int placeholderRes) {
		displayImageAt(url, imageView, placeholderRes);
	}

	/** Shows url in imageView, without a placeholder. */
	public void displayImage(String url, ImageView imageView) {
		displayImageAt(url, imageView, 0);
	}

	/**
	 * As displayImageAt. A view not shown yet is loaded too, so the picture is there when the
	 * view appears.
	 */
	public void displayIfVisible(String url, ImageView imageView, int placeholderRes) {
		displayImageAt(url, imageView, placeholderRes);
	}

	/** Shows url with the default avatar as placeholder. */
	public void displayAvatar(String url, ImageView imageView) {
		displayImageAt(url, imageView, R.drawable.avatar_default);
	}

	/**
	 * Shows url over what the view already shows (a thumbnail stays until the picture
	 * arrives); fallbackRes only when loading fails.
	 */
	public void displayLogoFallback(String url, ImageView imageView, int fallbackRes) {
		if (imageView == null) {
			return;
		}
		loader().displayImage(toUri(url), imageView, options(fallbackRes, true));
	}

	/**
	 * Loads url, makes it round, and hands it to the ImageLoadedListener the view's screen is
	 * (a map view of the nearby map): imageLoaded(round bitmap, url) on the main thread.
	 */
	public void displayRounded(final String url, final View view) {
		if (url == null || view == null) {
			return;
		}
		final Context context = view.getContext();
		loader().loadImage(toUri(url), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View unused, final Bitmap loadedImage) {
				if (!(context instanceof ImageLoadedListener) || loadedImage == null) {
					return;
				}
				final Bitmap round = DownloadImage.toCircleBitmap(context, loadedImage);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						((ImageLoadedListener) context).imageLoaded(round, url);
					}
				});
			}

			@Override
			public void onLoadingFailed(String imageUri, View unused, FailReason failReason) {
				com.belrevex.moca.core.LogUtil.error("ImageManager", "cannot load " + url + ": "
						+ (failReason == null ? "" : failReason.getType()));
			}
		});
	}

	// ------------------------------------------------------------------ memory cache

	public Bitmap getBitmap(String url) {
		if (url == null) {
			return null;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null && bitmap.isRecycled()) {
			memoryCache.remove(url);
			return null;
		}
		return bitmap;
	}

	public void putBitmap(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			memoryCache.put(url, bitmap);
		}
	}

	/**
	 * Empties the memory caches and UIL's disk cache (the "clear cache" setting).
	 */
	public void clearCaches() {
		memoryCache.evictAll();
		ImageLoader loader = loader();
		loader.clearMemoryCache();
		loader.clearDiskCache();
	}
}
