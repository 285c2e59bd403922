/*
 * WeChat pay result activity. It shows wxentry_layout and passes each incoming intent to the SDK;
 * onResp acts only on pay responses. For each pay outcome it logs an analytics event (except
 * unknown codes), may set the text and show a toast, and broadcasts WxPay_SUCCESS with a boolean
 * wx_pay_success extra. On success it refreshes user info on a background thread behind a progress
 * dialog, and mHanlder dismisses the dialog and finishes. Every other pay outcome finishes at
 * once.
 */
package com.belrevex.moca.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.view.base.AbstractActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class WXPayEntryActivity extends AbstractActivity implements IWXAPIEventHandler {

	/**
	 * Used as msg.what between the refresh thread and mHanlder.
	 */
	private static final int MSG_ERROR = -1;
	private static final int MSG_SUCCESS = 1;
	private static final String TAG = "WXPayEntryActivity";
	private IWXAPI api;
	private Context context = this;
	private TextView titleView;
	private TextView contentView;
	private UserMediator userMediator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wxentry_layout);
		initMediater();
		titleView = (TextView) findViewById(R.id.text_title);
		contentView = (TextView) findViewById(R.id.text_content);
		titleView.setText("");
		// Uses the two-argument factory; this class makes no registerApp call.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	private void initMediater() {
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initMediater();
		// Views are looked up again and the title is cleared on every new intent before it is
		// handled.
		titleView = (TextView) findViewById(R.id.text_title);
		contentView = (TextView) findViewById(R.id.text_content);
		titleView.setText("");
		// setIntent makes getIntent return the newest intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/***
	 * 微信请求回调
	 */
	@Override
	public void onReq(BaseReq req) {

		// Only logs; the activity is not finished here.
		LogUtil.info(TAG, "openid = " + req.openId);

		switch (req.getType()) {
			case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
				LogUtil.info(TAG, "goToGetMsg");
				break;
			case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
				LogUtil.info(TAG, "goToShowMsg");
				break;
			case ConstantsAPI.COMMAND_LAUNCH_BY_WX:
				LogUtil.info(TAG, "COMMAND_LAUNCH_BY_WX");
				break;
			default:
				break;
		}
	}

	/**
	 * 微信回应回调
	 */
	@Override
	public void onResp(BaseResp resp) {
		LogUtil.debug(TAG, "onPayFinish, errCode = " + resp.errCode);
		// Non-pay responses are ignored entirely, and the activity stays open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			switch (resp.errCode) {
				// Denied and cancelled send the same false broadcast and finish; they differ only
				// in the text and toast.
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					MobclickAgent.onEvent(this, "buy_failure");
					contentView.setText("支付失败");
					Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent("com.belrevex.moca.WxPay_SUCCESS");
					intent.putExtra("wx_pay_success", false);
					sendBroadcast(intent);
					finish();
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					MobclickAgent.onEvent(this, "buy_failure");
					contentView.setText("取消支付");
					Toast.makeText(context, "取消支付", Toast.LENGTH_SHORT).show();
					Intent intent2 = new Intent("com.belrevex.moca.WxPay_SUCCESS");
					intent2.putExtra("wx_pay_success", false);
					sendBroadcast(intent2);
					finish();
					break;
				// The true broadcast goes out at once, before the refresh completes; finish is
				// deferred to mHanlder.
				case BaseResp.ErrCode.ERR_OK:
					MobclickAgent.onEvent(this, "buy_success");
					updateFlower();
					contentView.setText("支付成功");
					Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
					Intent intent3 = new Intent("com.belrevex.moca.WxPay_SUCCESS");
					intent3.putExtra("wx_pay_success", true);
					sendBroadcast(intent3);
					break;
				// Unknown error codes get a false broadcast with no analytics event or toast.
				default:
					Intent intent4 = new Intent("com.belrevex.moca.WxPay_SUCCESS");
					intent4.putExtra("wx_pay_success", false);
					sendBroadcast(intent4);
					finish();
					break;
			}
		}

	}

	/**
	 * 更新鲜花
	 */
	private void updateFlower() {
		// The dialog is shown on the main thread before the thread starts; mHanlder dismisses it
		// on both outcomes.
		ProgressDialogHelper.show(getString(R.string.common_wait), context);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					userMediator.refreshUserInfo();
					mHanlder.sendEmptyMessage(MSG_SUCCESS);
				} catch (MCException e) {
					e.printStackTrace();
					// The exception message travels as msg.obj for the toast.
					mHanlder.sendMessage(mHanlder.obtainMessage(MSG_ERROR, e.getMessage()));
				}

			}
		}).start();
	}

	private Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed first for every message; success adds nothing before finish.
			ProgressDialogHelper.dismiss();
			switch (msg.what) {
				case MSG_SUCCESS:

					break;
				case MSG_ERROR:
					ToastUtil.showToast(msg.obj.toString(), context);
					break;
				default:
					break;
			}
			finish();
		}
	};

	/**
	 * 
	 * @Description: 确认
	 */
	public void onClickConfirm(View view) {
		finish();
	}

}
