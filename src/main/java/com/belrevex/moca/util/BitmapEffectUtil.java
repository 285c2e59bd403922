package com.belrevex.moca.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.belrevex.moca.util.imagecache.BitmapVagueUtils;

/**
 * Blurred backgrounds; the blur is {@link BitmapVagueUtils}'s.
 */
public class BitmapEffectUtil {
	/** Long side the picture is shrunk to before blurring (the blur hides the detail anyway). */
	private static final int BLUR_SIZE = 160;

	/**
	 * A blurred copy of bitmap, shrunk for speed; the view shows it scaled up.
	 */
	public static Bitmap applyBlur(Bitmap bitmap, ImageView imageView) {
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min(1f, (float) BLUR_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		Drawable blurred = BitmapVagueUtils.boxBlurFilter(small);
		if (imageView != null) {
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		return blurred instanceof BitmapDrawable ? ((BitmapDrawable) blurred).getBitmap() : small;
	}
}
