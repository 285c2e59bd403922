package com.belrevex.moca.util;

import android.widget.ImageView;

/**
 * Lets an image view drop its picture when its screen closes. The bitmap itself is not
 * recycled, since the image caches may still hold it.
 */
public class ImageViewUtil {

	public static void recycle(ImageView imageView) {
		if (imageView != null) {
			imageView.setImageDrawable(null);
			imageView.setBackgroundDrawable(null);
		}
	}

	public static void recycleImageView(ImageView imageView) {
		recycle(imageView);
	}
}
