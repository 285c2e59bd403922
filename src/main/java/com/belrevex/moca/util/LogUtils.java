package com.belrevex.moca.util;

import com.belrevex.moca.core.LogUtil;

/**
 * One-argument log calls, each under its own tag; they hand on to {@link LogUtil}, so they log
 * only when LogUtil does.
 */
public class LogUtils {

	public static void log(String msg) {
		LogUtil.debug("LogUtils", msg);
	}

	public static void logTest(String msg) {
		LogUtil.debug("test", msg);
	}

	public static void logSingle(String msg) {
		LogUtil.debug("single", msg);
	}

	public static void logHttp(String msg) {
		LogUtil.debug("http", msg);
	}
}
