package com.belrevex.moca.core;

import android.content.Context;

/**
 * Older name of {@link ToastUtil}; every method hands on to it.
 */
public class ToastHelper {

	public static void show(String msg, Context ctx) {
		ToastUtil.showToast(msg, ctx);
	}

	public static void showToast(String msg, Context ctx) {
		ToastUtil.showToast(msg, ctx);
	}

	public static void showToastResource(int msgId, Context ctx) {
		ToastUtil.showToast(msgId, ctx);
	}

	/**
	 * Shows the message of an error code, filtered as {@link ToastUtil#showErrorToast} does.
	 */
	public static void showError(int excode, Context ctx) {
		ToastUtil.showErrorToast(excode, ctx);
	}

	public static void showErrorToast(int excode, Context ctx) {
		ToastUtil.showErrorToast(excode, ctx);
	}
}
