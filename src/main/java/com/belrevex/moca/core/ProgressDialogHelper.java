/*
 * Keeps a single progress dialog open at a time: each show overload dismisses the stored dialog
 * before storing the one returned by MyProgressDialog.show, and dismiss closes and clears it.
 */
package com.belrevex.moca.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belrevex.moca.view.common.MyProgressDialog;

/**
 * 用于处理包含进度条的 Dialog 的 显示和隐藏逻辑
 * <p>
 * 作用:只存在一个Dialog对象，减少内存占用
 * </p>
 * 
 */
public class ProgressDialogHelper {
	static Dialog dialog = null;

	public static void show(String msg, Context ctx) {
		dismiss();
		dialog = MyProgressDialog.show(ctx, msg, true, null);

	}

	public static void show(String msg, Context ctx,boolean cancelable) {
		dismiss();
		dialog = MyProgressDialog.show(ctx, msg, cancelable, null);
		
	}
	 public static void show(String msg, Context ctx, boolean cancelable,
	 DialogInterface.OnCancelListener cancelListener) {
		 dismiss();
	 dialog = MyProgressDialog.show(ctx, msg, cancelable,	cancelListener);
	
	 }


	/**
	 * When nothing is shown, the null check skips the call and the method does nothing.
	 */
	public static void dismiss() {
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
