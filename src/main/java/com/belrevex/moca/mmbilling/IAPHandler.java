package com.belrevex.moca.mmbilling;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belrevex.moca.core.ToastUtil;

/**
 * Receives what IAPListener posts on the main thread: 10000 the init result text, 10001 the order
 * result as a Boolean (true only for a paid order), 10002 the query result.
 */
public class IAPHandler extends Handler {

	public static final int INIT_FINISH = 10000;
	public static final int BILLING_FINISH = 10001;
	public static final int QUERY_FINISH = 10002;

	private final String TAG = "IAPHandler";
	private Context context;

	public IAPHandler(Context context) {
		super(Looper.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case INIT_FINISH:
			Log.d(TAG, String.valueOf(msg.obj));
			break;
		case BILLING_FINISH:
			boolean paid = Boolean.TRUE.equals(msg.obj);
			ToastUtil.showToast(paid ? "订购成功" : "订购失败", context);
			break;
		case QUERY_FINISH:
			Log.d(TAG, String.valueOf(msg.obj));
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
