package com.belrevex.mobile.core.microkernel.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Kernel helpers tied to the Android main thread.
 */
public final class KUtils {

	private static volatile Handler mainHandler;

	private KUtils() {
	}

	/**
	 * Posts the task to the main looper; it always runs later, even when called on the main thread.
	 */
	public static void runOnUIThread(Runnable task) {
		runOnUIThread(task, 0);
	}

	static void runOnUIThread(Runnable task, long delayMillis) {
		if (task == null) {
			throw new IllegalArgumentException("task is null");
		}
		Handler handler = mainHandler;
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
			mainHandler = handler;
		}
		if (delayMillis > 0) {
			handler.postDelayed(task, delayMillis);
		} else {
			handler.post(task);
		}
	}
}
