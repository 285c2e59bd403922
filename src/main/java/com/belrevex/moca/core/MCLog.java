package com.belrevex.moca.core;

/**
 * Log front used by the chat mediator; hands on to {@link LogUtil}.
 */
public class MCLog {

	public static void debug(String tag, String msg) {
		LogUtil.debug(tag, msg);
	}

	public static void error(String tag, String msg) {
		LogUtil.error(tag, msg);
	}

	public static void error(Class<?> cls, String msg) {
		LogUtil.error(cls, msg);
	}

	public static void checkMainThread(Class<?> cls, String methodName) {
		LogUtil.checkMainThread(cls, methodName);
	}
}
