/*
 * Keeps at most one full-screen progress dialog open through a single static reference. Every show
 * overload first dismisses the current dialog and then stores the one returned by
 * MyProgressFullScreenDialog.show, so dismiss closes whichever was shown last.
 */
package com.belrevex.moca.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.belrevex.moca.view.common.MyProgressFullScreenDialog;

public class FullScreenProgress {
	/**
	 * Shared by all overloads; null means this class is showing nothing.
	 */
	static Dialog dialog = null;

	/**
	 * Shorthand that makes the dialog cancelable and passes no listeners.
	 */
	public static void show(String msg, Context ctx) {
		dismiss();
		dialog = MyProgressFullScreenDialog.show(ctx, msg, true, null, null);
	}

	public static void show(String msg, Context ctx, boolean cancelable) {
		dismiss();
		dialog = MyProgressFullScreenDialog.show(ctx, msg, cancelable, null, null);
	}

	public static void show(String msg, Context ctx, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		dismiss();
		dialog = MyProgressFullScreenDialog.show(ctx, msg, cancelable, cancelListener, null);
	}

	public static void show(Context context, String msg, boolean cancelable, DialogInterface.OnCancelListener cancelListener, View.OnClickListener clickListener) {
		dismiss();
		dialog = MyProgressFullScreenDialog.show(context, msg, cancelable, cancelListener, clickListener);
	}

	public static void dismiss() {
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}
	}

}
