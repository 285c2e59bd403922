/*
 * Static logging calls under several names, each forwarding to LogUtil at a fixed level: trace
 * goes to verbose, log to debug, i and info to info, and e and error to error.
 */
package com.belrevex.moca.core;

import android.util.Log;

/**
 * Older logging front; hands on to {@link LogUtil}, so it logs only when LogUtil does.
 */
public class Logger {

	public static void debug(String tag, String msg) {
		LogUtil.debug(tag, msg);
	}

	public static void trace(String tag, String msg) {
		LogUtil.verbose(tag, msg);
	}

	public static void log(String tag, String msg) {
		LogUtil.debug(tag, msg);
	}

	public static void log(String tag, String msg, Throwable t) {
		LogUtil.debug(tag, msg, t);
	}

	public static void i(String tag, String msg) {
		LogUtil.info(tag, msg);
	}

	public static void info(String tag, String msg) {
		LogUtil.info(tag, msg);
	}

	public static void e(String tag, String msg) {
		LogUtil.error(tag, msg);
	}

	public static void error(String tag, String msg) {
		LogUtil.error(tag, msg);
	}

	/**
	 * The throwable is folded into the message text after a newline, because the LogUtil.error
	 * call here passes only a message.
	 */
	public static void error(String tag, String msg, Throwable t) {
		LogUtil.error(tag, msg + '\n' + Log.getStackTraceString(t));
	}
}
