/*
 * Builds, shows and returns a modal loading dialog with an animated image and a message; the
 * caller keeps the returned Dialog so it can dismiss it later.
 */
package com.belrevex.moca.view.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.R;

/**
 * 进度条弹出框
 */
public class MyProgressDialog {

	/**
	 * 显示进度弹出框
	 * 
	 * @param context
	 * @param message
	 * @param cancelable
	 * @param onCancelListener
	 * @return
	 */
	public static Dialog show(Context context, String message, boolean cancelable,
			DialogInterface.OnCancelListener onCancelListener) {
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCancelable(cancelable);
		// Touching outside the dialog never dismisses it; whether the back key cancels it depends
		// on cancelable, and the optional listener runs on such a cancel.
		dialog.setCanceledOnTouchOutside(false);
		if (null != onCancelListener) {
			dialog.setOnCancelListener(onCancelListener);
		}
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.loading_dialog, null);
		ImageView loadingIamgeView = (ImageView) v.findViewById(R.id.progressImageview);
		// 获取ImageView上的动画
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingIamgeView.getDrawable();
		// 开始播放动画
		animationDrawable.start();
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		tipTextView.setText(message);
		dialog.setContentView(v);
		dialog.show();
		return dialog;
	}

}
