package com.belrevex.moca.core;

import android.content.Context;

/**
 * Older name of {@link ProgressDialogHelper}: the one shared progress dialog.
 */
public class CoreHelper {

	public static void showProgress(String msg, Context ctx) {
		ProgressDialogHelper.show(msg, ctx);
	}

	public static void showLoading(String msg, Context ctx) {
		ProgressDialogHelper.show(msg, ctx);
	}

	public static void showProgressDialog(String msg, Context ctx) {
		ProgressDialogHelper.show(msg, ctx);
	}

	public static void dismissProgress() {
		ProgressDialogHelper.dismiss();
	}

	public static void dismissLoading() {
		ProgressDialogHelper.dismiss();
	}

	public static void dismissProgressDialog() {
		ProgressDialogHelper.dismiss();
	}

	/**
	 * A purchase or query has ended (either way): the dialog shown while it ran is closed.
	 */
	public static void onPurchaseFinished() {
		ProgressDialogHelper.dismiss();
	}
}
