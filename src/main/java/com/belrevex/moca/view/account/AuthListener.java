/*
 * Turns the Weibo SDK's authorization callbacks into messages on an internal Handler, so
 * subclasses handle a successful authorization in doComplete on that handler's thread. Errors and
 * cancellations are only logged. Each callback posts only while mIsCaneled is false.
 */
package com.belrevex.moca.view.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belrevex.moca.core.LogUtil;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public abstract class AuthListener implements WeiboAuthListener {

	protected static final String TAG = "AuthListener";

	private boolean mIsCaneled;

	/**
	 * Receives the Bundle given to onComplete, called from handleMessage on the handler's looper.
	 */
	protected abstract void doComplete(Bundle values);

	@Override
	public void onCancel() {
		LogUtil.debug(TAG, "onCancel");
		if (!mIsCaneled) {
			Message msg = mHandler.obtainMessage();
			msg.what = ON_CANCEL;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onComplete(Bundle values) {
		LogUtil.debug(TAG, "onComplete");
		if (!mIsCaneled) {
			Message msg = mHandler.obtainMessage();
			msg.what = ON_COMPLETE;
			msg.obj = values;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onWeiboException(WeiboException e) {
		LogUtil.debug(TAG, "onWeiboException");
		if (!mIsCaneled) {
			Message msg = mHandler.obtainMessage();
			msg.what = ON_ERROR;
			msg.obj = e;
			mHandler.sendMessage(msg);
		}
	}

	private static final int ON_COMPLETE = 0;
	private static final int ON_ERROR = 1;
	private static final int ON_CANCEL = 2;

	/**
	 * Created in a field initializer, so messages are handled on the looper of the thread that
	 * constructs the listener.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ON_COMPLETE:
				Bundle values = (Bundle) msg.obj;
				doComplete(values);
				break;
			case ON_ERROR:
				WeiboException e = (WeiboException) msg.obj;
				// For an authorization error, both the message and its localized form are logged
				// on one line.
				String errorMsg = e.getMessage();
				String errorDetail = e.getLocalizedMessage();
				LogUtil.error(TAG, "errorMsg:" + errorMsg + "errorDetail:" + errorDetail);
				break;

			case ON_CANCEL:
				LogUtil.error(TAG, "onCancel");
				break;
			default:
				break;
			}
		}
	};
}
