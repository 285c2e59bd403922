package com.belrevex.moca.util;

import android.os.SystemClock;

/**
 * Drops repeated taps: a tap within MIN_INTERVAL of the previous accepted one is "fast".
 */
public class ClickFilter {
	public static final long MIN_INTERVAL = 500;

	private static long lastClickTime = -MIN_INTERVAL;

	/**
	 * True when this tap follows the last accepted tap too closely and should be ignored;
	 * otherwise the tap is accepted and remembered.
	 */
	public static synchronized boolean isFastClick() {
		long now = SystemClock.elapsedRealtime();
		if (now - lastClickTime < MIN_INTERVAL) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}
