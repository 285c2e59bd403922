/*
 * Logs the outcome of a QQ sign-in or user-info request under its scope label and passes a
 * JSONObject answer on to doComplete, which subclasses override; errors and cancels also show a
 * toast on the given context.
 */
package com.belrevex.moca.view.account;

import android.content.Context;

import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Callback of the QQ sign-in and user-info calls. A JSONObject answer is handed to doComplete;
 * errors and cancels are shown as a toast.
 */
public class BaseUIListener implements IUiListener {

	private static final String TAG = "BaseUIListener";

	private Context mContext;

	private String mScope;

	public BaseUIListener(Context context) {
		// The scope label only appears in log lines; "all" is its default.
		this(context, "all");
	}

	public BaseUIListener(Context context, String scope) {
		this.mContext = context;
		this.mScope = scope;
	}

	@Override
	public void onComplete(Object response) {
		LogUtil.info(TAG, mScope + " complete");
		// Any other answer, null included, reaches doComplete as null, so overrides must check for
		// it.
		doComplete(response instanceof JSONObject ? (JSONObject) response : null);
	}

	protected void doComplete(JSONObject values) {
	}

	@Override
	public void onError(UiError e) {
		LogUtil.info(TAG, mScope + " error " + e.errorCode + ": " + e.errorMessage);
		ToastUtil.showToast("QQ授权失败: " + e.errorMessage, mContext);
	}

	@Override
	public void onCancel() {
		LogUtil.info(TAG, mScope + " cancel");
		ToastUtil.showToast("QQ授权已取消", mContext);
	}
}
