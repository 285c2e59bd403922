/*
 * Shows short or long Toasts for text, string resources and ErrorMessages codes, and does nothing
 * when the Context is null.
 */
package com.belrevex.moca.core;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtil {
	/**
	 * 通过当前线程的Handler投递并弹出Toast
	 */
	public static void postToast(final String msg, final Context ctx) {

		// new Handler() binds to the calling thread's Looper and throws RuntimeException on a
		// thread without one, so postToast must be called from a Looper thread; the toast appears
		// on that thread's next pass of the loop.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (ctx != null)
					Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
			}
		});

	}

	public static void showToast(String msg, Context ctx) {
		if (ctx != null)
			Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * 显示提示消息,信息为excode对应的错误信息
	 * 
	 * @param excode
	 * @param ctx
	 */
	public static void showErrorToast(int excode, Context ctx) {
		LogUtil.error("MC", "excode : " + excode + ""+"error : "+ErrorMessages.getMessage(excode));

		// Code 6 is always shown. Other codes must pass the filter below: code 2 returns early
		// because it is positive, and -1 is excluded by name. An unregistered code such as -99 is
		// dropped because its text falls back to 操作失败, while -3 passes and shows its message.
		if (excode == ErrorMessages.CODE_NETWORK_UNAVAILABLE) {
			if (ctx != null)
				Toast.makeText(ctx, ErrorMessages.getMessage(excode), Toast.LENGTH_SHORT).show();
		} else {
			// 只提示非正数的错误码，以下编码及默认的"操作失败"信息不提示
			if (excode > 0 || excode == -1 || excode == -10003 || excode == -100001 || excode == -100010 || excode == 4
					|| ErrorMessages.getMessage(excode).equals("操作失败"))
				return;
			if (ctx != null)

				Toast.makeText(ctx, ErrorMessages.getMessage(excode), Toast.LENGTH_SHORT).show();
		}
	}

	public static void showToast(int msg_id, Context ctx) {
		if (ctx != null)
			Toast.makeText(ctx, msg_id, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(String msg, Context ctx) {
		if (ctx != null)
			Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	public static void showLongToast(int msg_id, Context ctx) {
		if (ctx != null)
			Toast.makeText(ctx, msg_id, Toast.LENGTH_LONG).show();
	}

}
