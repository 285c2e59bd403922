/*
 * Shows one MyTipsDialog at a time with a title, message and single button, first dismissing any
 * dialog still held in the static field.
 */
package com.belrevex.moca.core;

import android.content.Context;
import android.view.View;

import com.belrevex.moca.R;
import com.belrevex.moca.view.common.MyTipsDialog;

/**
 * 显示简单的提示框以及其控制
 * 
 */
public class TipsDialogHelper {
	static MyTipsDialog dialog = null;

	public static void show(Context ctx, String title, String msg, String btnText, View.OnClickListener l) {
		dismiss();

		dialog = new MyTipsDialog(ctx, R.style.my_tips_dialog);
		// Not cancelable, so the back key doesn't close it; only dismiss or the button listener
		// can.
		dialog.setCancelable(false);
		dialog.show(title, msg, btnText, l);
	}

	/**
	 * 隐藏提示框
	 */
	public static void dismiss() {
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}
	}

}
