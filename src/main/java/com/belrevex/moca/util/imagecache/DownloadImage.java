package com.belrevex.moca.util.imagecache;

import java.io.File;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.belrevex.moca.core.LogUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/**
 * The older loader's download queue, handed on to Universal-Image-Loader (through
 * {@link ImageManager}): tasks fetch a picture into UIL's caches and deliver it on the main
 * thread, to a callback or (without one) to the view whose tag is still the URL.
 */
public class DownloadImage {
	private static final String TAG = "DownloadImage";

	/** Told on the main thread when a task's picture has arrived. */
	public interface ImageCallback {
		void imageLoaded(View view, Bitmap bitmap, String imageUrl);
	}

	/** How a task's picture is reshaped before delivery. */
	public enum DrawableRefactor {
		NONE, CIRCLE
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Loads url and shows it in imageView if the view's tag is still url then (the tag is set
	 * here).
	 */
	public void addTask(final String url, final ImageView imageView) {
		if (imageView != null) {
			imageView.setTag(url);
		}
		addTask(url, imageView, new ImageCallback() {
			@Override
			public void imageLoaded(View view, Bitmap bitmap, String imageUrl) {
				if (view instanceof ImageView && bitmap != null && imageUrl != null
						&& imageUrl.equals(view.getTag())) {
					((ImageView) view).setImageBitmap(bitmap);
				}
			}
		});
	}

	public void addTask(String url, View view, ImageCallback callback) {
		addTask(url, view, callback, DrawableRefactor.NONE);
	}

	/**
	 * Loads url and hands it, reshaped as asked, to callback.imageLoaded(view, bitmap, url).
	 */
	public void addTask(final String url, final View view, final ImageCallback callback,
			final DrawableRefactor refactor) {
		if (url == null || url.length() == 0) {
			return;
		}
		ImageManager.loader().loadImage(ImageManager.toUri(url), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View unused, Bitmap loadedImage) {
				if (loadedImage == null) {
					return;
				}
				Bitmap bitmap = loadedImage;
				if (refactor == DrawableRefactor.CIRCLE) {
					Context context = view != null ? view.getContext() : null;
					bitmap = toCircleBitmap(context, loadedImage);
				}
				deliver(callback, view, bitmap, url);
			}

			@Override
			public void onLoadingFailed(String imageUri, View unused, FailReason failReason) {
				LogUtil.error(TAG, "cannot load " + url + ": " + (failReason == null ? "" : failReason.getType()));
			}
		});
	}

	private void deliver(final ImageCallback callback, final View view, final Bitmap bitmap, final String url) {
		if (callback == null) {
			return;
		}
		Runnable run = new Runnable() {
			@Override
			public void run() {
				callback.imageLoaded(view, bitmap, url);
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			run.run();
		} else {
			mainHandler.post(run);
		}
	}

	/**
	 * The picture of url if it is already cached (memory or disk), else null. Nothing is
	 * fetched.
	 */
	public Bitmap getLocalBitmap(String url) {
		if (url == null) {
			return null;
		}
		Bitmap bitmap = ImageManager.getInstance().getBitmap(url);
		if (bitmap != null) {
			return bitmap;
		}
		String uri = ImageManager.toUri(url);
		java.util.List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(uri,
				ImageManager.loader().getMemoryCache());
		if (cached != null && !cached.isEmpty()) {
			return cached.get(0);
		}
		File file = ImageManager.loader().getDiskCache().get(uri);
		if (file != null && file.isFile()) {
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		if (uri.startsWith("file://")) {
			return BitmapFactory.decodeFile(uri.substring("file://".length()));
		}
		return null;
	}

	/**
	 * Fetches url into the caches. Off the main thread it waits and returns the picture; on the
	 * main thread it only starts the fetch and returns what is cached already (maybe null).
	 */
	public Bitmap getBitmap(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ImageManager.loader().loadImage(ImageManager.toUri(url), new SimpleImageLoadingListener());
			return getLocalBitmap(url);
		}
		return ImageManager.loader().loadImageSync(ImageManager.toUri(url));
	}

	/**
	 * A round copy of bitmap (the largest centred circle); null for null.
	 */
	public static Bitmap toCircleBitmap(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}
}
