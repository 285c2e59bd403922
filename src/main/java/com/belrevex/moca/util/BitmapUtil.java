package com.belrevex.moca.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;

import com.belrevex.mobile.core.log.api.Trace;
import com.belrevex.moca.core.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * BitmapUtil
 */
public class BitmapUtil {
	private static final Trace log = Trace.register(BitmapUtil.class);
	/**
	 * Every path-based reader samples against 640x640, whatever sizes its callers pass.
	 */
	private static final int MAX_WIDTH = 640, MAX_HEIGHT = 640;
	private static final String TAG = "BitmapUtil";
	/**
	 * Thumbnail layout bounds in dp: the long side is 150 and the short side is never below 60.
	 */
	private static final int MAX_SIDE_VALUE = 150;
	private static final int MIN_SIDE_VALUE = 60;

	/**
	 * 将 bitmap 以 JPEG 压缩为 byte[]
	 * 
	 * @param bmp
	 *            bitmap
	 * @param needRecycle
	 *            压缩后是否 recycle
	 * @return byte[] bmp byte[]
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		if (bmp != null) {
			// JPEG quality 60. A null bitmap yields an empty array. With needRecycle the caller's
			// bitmap is unusable afterwards.
			bmp.compress(Bitmap.CompressFormat.JPEG, 60, output);
			if (needRecycle) {
				bmp.recycle();
			}
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 以 RGB_565 读取资源图片
	 * 
	 * @param context
	 *            Context
	 * @param resId
	 *            bitmap id
	 * @return Bitmap
	 */
	public static Bitmap readBitmap(final Context context, final int resId) {
		return readBitmap(context, resId, Bitmap.Config.RGB_565);
	}

	/**
	 * 以指定 Config 读取资源图片为 BitmapDrawable
	 * 
	 * @param context
	 *            Context
	 * @param resId
	 *            bitmap id
	 * @param bitmapConfig
	 * @return BitmapDrawable
	 */
	public static BitmapDrawable readBitmapDrawable(final Context context,
			final int resId, final Bitmap.Config bitmapConfig) {
		return new BitmapDrawable(readBitmap(context, resId, bitmapConfig));
	}

	/**
	 * 以指定 Config 读取资源图片
	 * 
	 * @param context
	 * @param resId
	 * @param bitmapConfig
	 * @return Bitmap
	 */
	public static Bitmap readBitmap(final Context context, final int resId,
			final Bitmap.Config bitmapConfig) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = bitmapConfig;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		final InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从 byte[] 读取 bitmap
	 * 
	 * @param bytes
	 *            byte[]
	 * @param opt
	 * @return Bitmap
	 */
	public static Bitmap readBitmap(final byte[] bytes,
			final BitmapFactory.Options opt) {
		// Overwrites the config fields of the caller's options; other fields such as inSampleSize
		// are kept.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
	}

	/**
	 * 从 InputStream 读取 bitmap
	 * 
	 * @param is
	 *            InputStream
	 * @return Bitmap
	 */
	public static Bitmap readBitmap(final InputStream is) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return BitmapFactory.decodeStream(is, null, opt);
	}

	/**
	 * 从 byte[] 读取 bitmap
	 * 
	 * @param bytes
	 *            byte[]
	 * @return Bitmap
	 */
	public static Bitmap readBitmap(final byte[] bytes) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
	}

	/**
	 * 从文件路径采样读取 bitmap
	 * 
	 * @param path
	 * @return Bitmap
	 */
	public static Bitmap readBitmap(final String path) {
		// Sampled only, with no Exif rotation; use getResizedBitmap when orientation matters.
		return compressBitmap(path, MAX_WIDTH, MAX_HEIGHT);
	}

	/**
	 * 读取图片经采样、旋转后的尺寸
	 * 
	 * @param path
	 * @return {w,h}
	 */
	public static String readBitmapSize(final String path) {
		// The size is taken after rotation, so a 90 or 270 degree photo reports width and height
		// swapped. getThumbLayout parses this "{w,h}" form.
		Bitmap bitmap = compressBitmap(path, MAX_WIDTH, MAX_HEIGHT);
		bitmap = getResizedBitmap(path, bitmap);
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		return String.format("{%d,%d}", w, h);
	}
	
	public static String getUploadImageSize(final String path){
		Bitmap bitmap = compressBitmap(path, MAX_WIDTH, MAX_HEIGHT);
		bitmap = getResizedBitmap(path, bitmap);
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// "WxH" form, also accepted by getThumbLayout.
		return String.format("%dx%d", w, h);
	}
	
	public static String getUploadImageSize(final Bitmap bitmap){
		// A null bitmap reports 100x100.
		int w=100,h=100;
		if (bitmap!=null) {
			w = bitmap.getWidth();
			h = bitmap.getHeight();
		}
		return String.format("%dx%d", w, h);
	}

	/**
	 * 按 2 的幂采样读取 bitmap
	 * 
	 * @param pathName
	 * @return Bitmap
	 */
	public static Bitmap decodeSampledBitmapFromFile(final String pathName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight and allocates no pixels.
		// inJustDecodeBounds must be cleared before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH,
				MAX_HEIGHT);
		Logger.debug("MC", "calculateInSampleSize : " + options.inSampleSize);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, options);
	}

	/***
	 * 采样读取 bitmap，采样始终按 MAX_WIDTH x MAX_HEIGHT 计算
	 * 
	 * @param pathName
	 * @param reqWidth
	 * @param reqHeight
	 * @return Bitmap
	 */
	public static Bitmap compressBitmap(final String pathName,
			float reqWidth, float reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		// reqWidth and reqHeight are not used here; sampling is always computed against 640x640.
		options.inSampleSize = getinSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
		// Decode bitmap with inSampleSize set
		Logger.debug("MC", "calculateInSampleSize : " + options.inSampleSize);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, options);
	}

	/*****
	 * 按短边计算采样率（额外放大 1.5 倍）
	 * 
	 * @param options
	 * @return int
	 */
	public static int getinSampleSize(BitmapFactory.Options options) {
		int inSampleSize = 1;
		final int height = options.outHeight;
		final int width = options.outWidth;
		// Samples by the short side and adds a further 1.5 factor. A square image takes the height
		// branch. Example: 1920x1080 gives round(1080/640)=2, then 2*1.5=3. Short sides up to 640
		// give 1.
		if (height <= width && height > MAX_HEIGHT) { // 横图，以高为准
			inSampleSize = (int) Math.round(Math.round(height / (float) MAX_HEIGHT) * 1.5);
			Logger.debug("MC", "height : " + height);
		} else if (width < height && width > MAX_WIDTH) { // 竖图，以宽为准
			inSampleSize = (int) Math.round(Math.round(width / (float) MAX_WIDTH) * 1.5);
			Logger.debug("MC", "width : " + width);
		}
		return inSampleSize;
	}

	
	/*****
	 * 按短边计算采样率
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return int
	 */
	public static int getinSampleSize(BitmapFactory.Options options, float reqWidth, float reqHeight) {
		int inSampleSize = 1;
		final int height = options.outHeight;
		final int width = options.outWidth;
		if (height <= width && height > reqHeight) { // 横图，以高为准
			// Example: 4000x3000 gives round(3000/640=4.69)=5. The decoder may round a
			// non-power-of-two sample down to 4, giving 1000x750. Short sides up to the request
			// give 1.
			inSampleSize = Math.round(height / reqHeight);
			Logger.debug("MC", "height : " + height);
		} else if (width < height && width > reqWidth) { // 竖图，以宽为准
			inSampleSize = Math.round(width / reqWidth);
			Logger.debug("MC", "width : " + width);
		}
		return inSampleSize;
	}

	/***
	 * 初步采样，采样率为 2 的幂
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return int
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Doubles while both halves still exceed the target, so both decoded sides stay at least
		// the requested size. Example for 4000x3000 against 640: halves 2000x1500 lead to 2, then
		// 4, and it stops at 8 because 1500/8 < 640. The result is 4, giving 1000x750.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// 加倍采样率，直到一半尺寸不再同时大于目标尺寸
			while (halfHeight / inSampleSize > reqHeight
					&& halfWidth / inSampleSize > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * 获取图片缩略图（已按拍摄方向旋转）
	 * 
	 * @param imagePath
	 * @param width
	 * @param height
	 * @return Bitmap
	 */
	public static Bitmap getImageThumbnail(final String imagePath,
			final int width, final int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		options.inJustDecodeBounds = false;
		// extractThumbnail scales and centre-crops to width x height and recycles the decoded
		// input. Rotation is applied after the crop, so a 90 or 270 degree photo comes back as
		// height x width.
		options.inSampleSize = getinSampleSize(options);
		final Bitmap bitmap = ThumbnailUtils.extractThumbnail(
				BitmapFactory.decodeFile(imagePath, options), width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return getResizedBitmap(imagePath, bitmap);
	}

	/**
	 * 
	 * 获取视频缩略图
	 * 
	 * @param filePath
	 * @param w
	 * @param h
	 * @param kind
	 * @return Bitmap
	 */
	public static Bitmap getVideoThumbnail(final String filePath, final int w,
			final int h, final int kind) {
		Bitmap bitmap = null;
		// A blank path returns null.
		if (!StringUtils.isBlank(filePath)) {
			bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
			if (log.isDebugEnabled() && bitmap != null) {
				log.debug(String.format("w:%d h:%d", bitmap.getWidth(),
						bitmap.getHeight()));
			}
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, w, h,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}

	/**
	 * 读取图片 Exif 中的旋转角度
	 * 
	 * @param path
	 * @return int
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			final ExifInterface exifInterface = new ExifInterface(path);
			// A missing tag defaults to 1 (normal). Mirrored orientations and a failed read both
			// give 0, so no rotation is applied.
			final int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, 1);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 
	 * 上传用图片byte
	 * 
	 * @param url
	 * @return byte[]
	 */
	public static byte[] imageFileToUploadByteArray(final String url) {
		// Samples, then rotates, then encodes as JPEG at quality 60. The intermediate bitmap is
		// recycled.
		final Bitmap bitmap = getResizedBitmap(url,
				compressBitmap(url, MAX_WIDTH, MAX_HEIGHT));
		return bmpToByteArray(bitmap, true);
	}

	/**
	 * 
	 * 按拍摄方向旋转图片
	 * 
	 * @param url
	 * @param bm
	 * @return Bitmap
	 * 
	 */
	public static Bitmap getResizedBitmap(final String url, final Bitmap bm) {
		final int degree = readPictureDegree(url);
		final Bitmap resizedBitmap;
		// createBitmap may return the same object, so the original is recycled only when a new one
		// was made. After a rotation the caller's bm is recycled and must not be reused.
		if (degree != 0) { // use matrix
			final Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			resizedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
			if (bm != resizedBitmap) {
				Logger.trace(TAG, "resizedBitmap != bitmap");
				bm.recycle();
			}
		} else {
			resizedBitmap = bm;
		}
		return resizedBitmap;
	}

	/**
	 * 
	 * 采样读取并按拍摄方向旋转图片
	 * 
	 * @param url
	 * @param reqWidth
	 * @param reqHeight
	 * @return Bitmap
	 */
	public static Bitmap getResizedBitmap(final String url,
			float reqWidth, float reqHeight) {
		// compressBitmap samples against 640x640 whatever values are passed here.
		final Bitmap bm = compressBitmap(url, reqWidth, reqHeight);
		final int degree = readPictureDegree(url);
		final Bitmap resizedBitmap;
		if (degree != 0) { // use matrix
			final Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			resizedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
			if (bm != resizedBitmap) {
				Logger.trace(TAG, "resizedBitmap != bitmap");
				bm.recycle();
			}
		} else {
			resizedBitmap = bm;
		}
		return resizedBitmap;
	}

	/**
	 * 
	 * 采样读取 bitmap 并同时处理旋转
	 * 
	 * @param filePath
	 * @return Bitmap
	 */
	public static Bitmap createBitmap(final String filePath) {
		// Uses power-of-two sampling, not the short-side rounding of compressBitmap.
		final Bitmap bitmap = decodeSampledBitmapFromFile(filePath);
		return getResizedBitmap(filePath, bitmap);
	}

	/**
	 * 获取视频特定时间点的缩略图
	 * 
	 * @param videoPath
	 * @param width
	 * @param height
	 * @param time
	 * @return Bitmap
	 */
	@TargetApi(10)
	public static Bitmap getVideoThumbnailAtTime(final String videoPath,
			final int width, final int height, final long time) {
		Bitmap bitmap = null;
		if (Build.VERSION.SDK_INT >= 10) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(videoPath);
				// time is in ms and the retriever takes microseconds: 1500 ms becomes 1,500,000.
				// CLOSEST_SYNC returns the nearest key frame, which can differ from the exact
				// time. Failures are logged and return null. The retriever is released on every
				// path.
				bitmap = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			} catch (Exception e) {
	          Logger.log(TAG, "Failed to getVideo Thumbnail AtTime:" + time, e);
	        } finally {
	        	try {
	        		retriever.release();
	        	} catch (IOException e) {
	        		Logger.log(TAG, "Failed to release retriever", e);
	        	}
	      }
		} else {
			bitmap = ThumbnailUtils.extractThumbnail(null, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
	    return bitmap;
	}

	/**
	 * 获取视频特定时间点的帧
	 * 
	 * @param videoPath
	 * @param time
	 * @return Bitmap
	 */
	@TargetApi(10)
	public static Bitmap getVideoThumbnailAtTime(final String videoPath,
			final long time) {
		Bitmap bitmap = null;
		if (Build.VERSION.SDK_INT >= 10) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(videoPath);
				bitmap = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			} catch (Exception e) {
	          Logger.log(TAG, "Failed to getVideo Thumbnail AtTime:" + time, e);
	        } finally {
	        	try {
	        		retriever.release();
	        	} catch (IOException e) {
	        		Logger.log(TAG, "Failed to release retriever", e);
	        	}
	      }
		} else {
			bitmap = ThumbnailUtils.extractThumbnail(null, 100, 100, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
	    return bitmap;
	}

	/**
	 * 获取视频时间数组(ms)
	 * 
	 * @param context
	 * @param videoPath
	 * @param size
	 * @return long[]
	 */
	public static long[] getFrames(Context context, String videoPath, int size) {
		long[] frames = null;
		// Returns null when size is 0, when the duration is not positive, or on failure.
		if (size == 0)
			return frames;
		MediaPlayer mp = MediaPlayer.create(context, Uri.parse(videoPath));
		if (mp == null)
			return frames;
		try {
			int duration = mp.getDuration();
			Logger.log(TAG, duration + "");
			if (duration > 0) {
				// The count is capped at the whole seconds of the video. Example: 3500 ms with
				// size 10 gives 3 frames at 0, 1166 and 2332 ms. A video under one second gives an
				// empty array.
				size = duration/1000 > size ? size : duration/1000;
				frames = new long[size];
				long time = 0;
				for (int i = 0; i < frames.length; i++) {
					frames[i] = time;
					time += duration / size;
				}
			}
		} catch (Exception e) {
			Logger.log(TAG, "Failed to getFrames", e);
		} finally {
			mp.release();
		}
		return frames;
	}

	/**
	 * 获取上传时的缩略图尺寸
	 * 
	 * @param context
	 * @param params
	 * @param imagesize
	 * @return ViewGroup.LayoutParams
	 */
	public static ViewGroup.LayoutParams getThumbLayout(Context context,
			ViewGroup.LayoutParams params, String imagesize) {
		int scaleH = 0, scaleW = 0;
		if (!StringUtils.isBlank(imagesize)) {
			// Braces and spaces are stripped. "w,h", "wxh" and "w*h" are accepted, and a later
			// separator overrides an earlier one. With no separator both entries stay null and
			// default to 120x150, which is portrait.
			imagesize = imagesize.replace("{", "").replace("}", "");
			imagesize = imagesize.replaceAll(" ", "");
			imagesize = imagesize.trim();
			String[] size = new String[2];
			if (imagesize.contains(",")) {
				size = imagesize.split("\\,");
			}
			if (imagesize.contains("x")) {
				size = imagesize.split("x");
			}
			if (imagesize.contains("*")) {
				size = imagesize.split("\\*");
			}

			if (size[0] == null) {
				size[0] = "120";
			}
			if (size[1] == null) {
				size[1] = "150";
			}

			int w = Integer.valueOf(size[0]);
			int h = Integer.valueOf(size[1]);

			if (w > h) {
				scaleW = MAX_SIDE_VALUE;
				// Example: 300x100 gives 150 x (100/300*150=50), which is raised to the minimum of
				// 60. Values are in dp and converted to px below.
				scaleH = (int) ((double) h * 1 / w * 1 * MAX_SIDE_VALUE);

				if (scaleH < MIN_SIDE_VALUE) {
					scaleH = MIN_SIDE_VALUE;
					scaleW = MAX_SIDE_VALUE;
				}
			} else if (w < h) {
				scaleH = MAX_SIDE_VALUE;
				scaleW = (int) ((double) w * 1 / h * 1 * MAX_SIDE_VALUE);

				if (scaleW < MIN_SIDE_VALUE) {
					scaleH = MAX_SIDE_VALUE;
					scaleW = MIN_SIDE_VALUE;
				}
			} else if (w == h) {
				// A square image becomes 100x100 dp.
				scaleW = MAX_SIDE_VALUE * 2 / 3;
				scaleH = MAX_SIDE_VALUE * 2 / 3;
			}

			h = scaleH;
			w = scaleW;

			Logger.log(TAG, "imagesize : w : " + w + " h : " + h);
			params.width = DensityUtil.dip2px(context, w);
			params.height = DensityUtil.dip2px(context, h);
		}
		return params;
	}

	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap = null;
			}
		}
	}

	/*
	 * Names the callers use for the readers above; each hands on to one of them.
	 */

	/** A drawable resource as a bitmap (see readBitmap(Context, int)). */
	public static Bitmap decodeResource(Context context, int resId) {
		return readBitmap(context, resId);
	}

	public static Bitmap loadBitmap(Context context, int resId) {
		return readBitmap(context, resId);
	}

	public static Bitmap decodeBytes(byte[] bytes) {
		return readBitmap(bytes);
	}

	public static byte[] toByteArray(Bitmap bmp, boolean needRecycle) {
		return bmpToByteArray(bmp, needRecycle);
	}

	/**
	 * A small JPEG of bmp (at most THUMB_SIZE on its long side) for share thumbnails.
	 */
	public static byte[] bmpToThumb(Bitmap bmp, boolean needRecycle) {
		if (bmp == null) {
			return new byte[0];
		}
		float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bmp.getWidth(), bmp.getHeight()));
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
				Math.max(1, Math.round(bmp.getHeight() * scale)), true);
		if (needRecycle && thumb != bmp) {
			bmp.recycle();
		}
		return bmpToByteArray(thumb, needRecycle || thumb != bmp);
	}

	private static final int THUMB_SIZE = 150;

	/** A picture file, sampled and turned upright (see createBitmap). */
	public static Bitmap decodeFile(String path) {
		return createBitmap(path);
	}

	/**
	 * A picture file sampled and turned upright (see getResizedBitmap(String, float, float));
	 * null when it cannot be read.
	 */
	public static Bitmap decodeSampledBitmap(String path, float reqWidth, float reqHeight) {
		Bitmap bm = compressBitmap(path, reqWidth, reqHeight);
		if (bm == null) {
			return null;
		}
		return getResizedBitmap(path, bm);
	}

	public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		return decodeSampledBitmap(path, (float) reqWidth, (float) reqHeight);
	}

	public static Bitmap decodeBitmap(String path, float reqWidth, float reqHeight) {
		return decodeSampledBitmap(path, reqWidth, reqHeight);
	}

	public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
		return decodeSampledBitmap(path, (float) reqWidth, (float) reqHeight);
	}

	public static Bitmap decodeScaled(String path, float reqWidth, float reqHeight) {
		return decodeSampledBitmap(path, reqWidth, reqHeight);
	}

	/** "{w,h}" of a picture file after sampling and turning (see readBitmapSize). */
	public static String getImageSize(String path) {
		return readBitmapSize(path);
	}

	/** "{w,h}" of a bitmap. */
	public static String getSizeString(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		return String.format("{%d,%d}", bitmap.getWidth(), bitmap.getHeight());
	}

	/**
	 * The two numbers of a "WxH" / "W*H" / "{W,H}" size as text; {"0","0"} when unreadable.
	 */
	public static String[] parseImageSizes(String size) {
		String[] result = { "0", "0" };
		if (StringUtils.isBlank(size)) {
			return result;
		}
		String[] parts = size.replace("{", "").replace("}", "").replace(" ", "").split("[x*,]");
		if (parts.length == 2 && parts[0].matches("\\d+") && parts[1].matches("\\d+")) {
			result[0] = parts[0];
			result[1] = parts[1];
		}
		return result;
	}

	/** Thumbnail box for a "{w,h}" size (see getThumbLayout). */
	public static ViewGroup.LayoutParams getImageLayoutParams(Context context, ViewGroup.LayoutParams params,
			String imagesize) {
		return getThumbLayout(context, params, imagesize);
	}

	/**
	 * Thumbnail box for the picture file at path; params unchanged when there is none.
	 */
	public static ViewGroup.LayoutParams applyBitmapSize(Context context, ViewGroup.LayoutParams params, String path) {
		if (path == null || !new java.io.File(path).isFile()) {
			return params;
		}
		return getThumbLayout(context, params, readBitmapSize(path));
	}

	/**
	 * Writes bitmap as a JPEG into the temporary folder; its path, or null.
	 */
	public static String saveBitmapTemp(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		java.io.File file = new java.io.File(DataPathUtil.getImageTempPath() + "tmp_" + System.currentTimeMillis() + ".jpg");
		java.io.FileOutputStream out = null;
		try {
			out = new java.io.FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			Logger.log(TAG, "Failed to save bitmap", e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/** A w x h video thumbnail of the given kind (see getVideoThumbnail(String, int, int, int)). */
	public static Bitmap createVideoThumbnail(String path, int w, int h, int kind) {
		return getVideoThumbnail(path, w, h, kind);
	}

	/** A w x h thumbnail of the video frame at time ms (see getVideoThumbnailAtTime). */
	public static Bitmap getVideoThumbnail(String path, int w, int h, long time) {
		return getVideoThumbnailAtTime(path, w, h, time);
	}

	public static Bitmap createVideoThumbnail(String path, int w, int h, long time) {
		return getVideoThumbnailAtTime(path, w, h, time);
	}

	public static Bitmap createThumbnail(String path, int w, int h, long time) {
		return getVideoThumbnailAtTime(path, w, h, time);
	}

	public static Bitmap getFrameAtTime(String path, int w, int h, long time) {
		return getVideoThumbnailAtTime(path, w, h, time);
	}

	/** The video frame at time ms, full size. */
	public static Bitmap getVideoThumbnail(String path, long time) {
		return getVideoThumbnailAtTime(path, time);
	}

	/** Frame times (ms) spread over the video (see getFrames). */
	public static long[] getFrameTimes(Context context, String videoPath, int size) {
		long[] frames = getFrames(context, videoPath, size);
		return frames == null ? new long[0] : frames;
	}

	/**
	 * A w x h (centre-cropped) copy of the picture at path or URL. A remote picture not cached
	 * yet is fetched when this runs off the main thread; on the main thread it gives null.
	 */
	public static Bitmap getScaledBitmap(String pathOrUrl, int w, int h) {
		if (StringUtils.isBlank(pathOrUrl)) {
			return null;
		}
		com.belrevex.moca.util.imagecache.DownloadImage images = new com.belrevex.moca.util.imagecache.DownloadImage();
		Bitmap bitmap = images.getLocalBitmap(pathOrUrl);
		if (bitmap == null && pathOrUrl.contains("://")) {
			bitmap = images.getBitmap(pathOrUrl);
		}
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, w, h);
	}
}
