package com.belrevex.moca.util.imagecache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.belrevex.moca.MainApplication;

/**
 * Blurs bitmaps off the main thread with {@link BitmapVagueUtils}: the blurred Drawable comes
 * back as the obj of a message to the given handler.
 */
public class BitmapVagueManager {

	public static void addTask(final Bitmap bitmap, final Handler handler) {
		if (bitmap == null || handler == null) {
			return;
		}
		MainApplication.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				Drawable drawable = BitmapVagueUtils.boxBlurFilter(bitmap);
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		});
	}
}
