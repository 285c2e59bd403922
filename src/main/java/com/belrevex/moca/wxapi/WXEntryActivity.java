/*
 * WeChat SDK callback activity for share and login results. On create and on each new intent it
 * fetches the mediators and passes the intent to the SDK, which calls onReq or onResp. onResp
 * chooses analytics events and server reports from the static SHARE_TYPE, which this class only
 * reads. Reports run as ShareSuccessTask on the application executor. The task calls the mediators
 * and posts its result to mHanlder on the main thread, which broadcasts or shows an error toast
 * and then finishes.
 */
package com.belrevex.moca.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.FlowerTaskService;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.view.base.AbstractActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

/**
 * 微信登录、分享回调
 */
public class WXEntryActivity extends AbstractActivity implements IWXAPIEventHandler {

	private final String TAG = "WXEntryActivity";
	/** 分享到朋友圈标识 */
	public static final int SHARE_TIMELINE = 1;
	/** 分享给朋友标识 */
	public static final int SHARE_FRIEND = 2;
	/** 分享抽奖 */
	public static final int SHARE_LUCK_DRAW = 3;
	/** html5页面分享 */
	public static final int SHARE_HTML5 = 4;
	/** 分享送鲜花 */
	public static final int SHARE_FLOWER = 5;

	/**
	 * No branch in this class tests for 6, so this type goes through the default branches.
	 */
	public static final int SHARE_GROUP_ACTIVE = 6;

	/**
	 * Read in onResp and in the handler but never assigned here; its default of 0 matches no
	 * constant and selects the default branches.
	 */
	public static int SHARE_TYPE;
	/**
	 * Public and mutable; passed as the third argument to claimTaskFlower.
	 */
	public static String NEWS_ID = "news_id";
	private Context context = this;
	private IWXAPI api;
	private UserMediator userMediator;
	private FlowerTaskService transactionMediator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_dialog);

		// Mediators are set before handleIntent, so the callbacks and ShareSuccessTask can use
		// them.
		initMediater();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initMediater();
		// setIntent makes getIntent return the newest intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	private void initMediater() {
		// mediatorManager comes from AbstractActivity.
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		transactionMediator = (FlowerTaskService) mediatorManager.getMediator("TransactionMediator");
	}

	/** 微信请求回调 */
	@Override
	public void onReq(BaseReq req) {
		LogUtil.info(TAG, "openid = " + req.openId);

		// Every request type is only logged, and the activity finishes afterwards.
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
		finish();
	}

	/** 微信回应回调 */
	@Override
	public void onResp(BaseResp resp) {
		LogUtil.debug(TAG, "resp = " + resp.toString());
		LogUtil.debug(TAG, "openid = " + resp.openId);
		LogUtil.debug(TAG, "transaction = " + resp.transaction);
		LogUtil.debug(TAG, "resp.getType() = " + resp.getType());
		LogUtil.debug(TAG, "resp.errCode() = " + resp.errCode);

		// For auth responses only a marker is logged, never the code itself.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			// 授权码不写入日志
			LogUtil.debug(TAG, "code received");
		}

		// On success, FLOWER, LUCK_DRAW and TIMELINE finish later from mHanlder after their
		// report, HTML5 does not finish in this branch, and the default finishes at once. Reported
		// statuses: success 1, cancel 2, failure 3, and 0 for other types.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				switch (SHARE_TYPE) {
					case SHARE_FLOWER:// 送鲜花
						MobclickAgent.onEvent(this, "share_wx_flower_success");
						shareSuccessToServer(SHARE_FLOWER, 0);
						break;
					case SHARE_LUCK_DRAW:// 抽奖分享
						MobclickAgent.onEvent(this, "luckdraw_share_weixin_success");
						Log.i(TAG, "-------------------wxen  share success::");
						shareSuccessToServer(SHARE_LUCK_DRAW, 1);
						break;
					case SHARE_TIMELINE:
						MobclickAgent.onEvent(this, "share_wx_timeline_success");
						shareSuccessToServer(SHARE_TIMELINE, 0);
						break;
					case SHARE_HTML5:
						MobclickAgent.onEvent(this, "luckdraw_share_weixin_success");
						// Broadcasts SHARE_SUCCESS without any server report.
						sendBroadcast(new Intent("com.belrevex.moca.SHARE_SUCCESS"));
						break;
					default:
						MobclickAgent.onEvent(this, "share_wx_session_success");
						finish();
						break;
				}

				// This toast is shown for every success type.
				ToastUtil.showToast("分享成功", context);
				break;
			// Denied and cancelled share one branch; only LUCK_DRAW reports (status 2), and
			// finish() runs now, before the task's handler reply.
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				switch (SHARE_TYPE) {
					case SHARE_FLOWER:// 送鲜花
						break;
					case SHARE_TIMELINE:
						MobclickAgent.onEvent(this, "share_wx_timeline_cancel");
						break;
					case SHARE_LUCK_DRAW:
						MobclickAgent.onEvent(this, "luckdraw_share_weixin_cancel");
						shareSuccessToServer(SHARE_LUCK_DRAW, 2);
						break;
					case SHARE_HTML5:
						MobclickAgent.onEvent(this, "luckdraw_share_weixin_cancel");
						break;
					default:
						MobclickAgent.onEvent(this, "share_wx_session_cancel");
						break;
				}
				finish();
				break;
			// Any other errCode counts as a failure; LUCK_DRAW reports status 3.
			default:
				switch (SHARE_TYPE) {
					case SHARE_FLOWER:// 送鲜花
						break;
					case SHARE_TIMELINE:
						MobclickAgent.onEvent(this, "share_wx_timeline_failure");
						break;
					case SHARE_LUCK_DRAW:
						MobclickAgent.onEvent(this, "luckdraw_share_weixin_failure");
						shareSuccessToServer(SHARE_LUCK_DRAW, 3);
						break;
					case SHARE_HTML5:
						MobclickAgent.onEvent(this, "luckdraw_share_weixin_failure");
						break;
					default:
						MobclickAgent.onEvent(this, "share_wx_session_failure");
						break;
				}
				finish();
				break;
		}
	}

	/**
	 * 
	 * @Description: 确认
	 */
	public void onClickConfirm(View view) {
		finish();
	}

	/**
	 * 向服务器上报分享结果
	 */
	public void shareSuccessToServer(int cmd, int status) {
		// Runs off the main thread; the result comes back through mHanlder.
		MainApplication.getExecutor().execute(new ShareSuccessTask(cmd, status));

	}

	/**
	 * Inner, non-static class, so it reaches the activity's mediators and mHanlder.
	 */
	class ShareSuccessTask implements Runnable {
		private int type;
		private int shareStatus;

		public ShareSuccessTask(int type, int shareStatus) {
			this.type = type;
			this.shareStatus = shareStatus;
		}

		@Override
		public void run() {
			Message msg = new Message();
			// what carries the type, but the handler switches on the static SHARE_TYPE and reads
			// only arg1.
			msg.what = type;
			try {
				switch (type) {
					case SHARE_TIMELINE:
						// Only when the current user's share count is above 0 does it fetch the
						// flower count and store it through updateShareCount; otherwise no call is
						// made and arg1 stays 0.
						if (userMediator.getCurrentUser().getShareCnt() > 0) {
							int cnt = transactionMediator.fetchShareFlowerCount(userMediator.getCurrentUser().getUid());
							userMediator.updateShareCount(cnt);
							break;
						}
						break;
					case SHARE_LUCK_DRAW:
						// Passes shareStatus through unchanged (1, 2 or 3 from onResp).
						userMediator.awardShare(userMediator.getCurrentUserId(), shareStatus);
						break;
					case SHARE_FLOWER:
						// Claims with count 1 and NEWS_ID, then falls through to default, which
						// only breaks.
						transactionMediator.claimTaskFlower(userMediator.getCurrentUserId(), 1, NEWS_ID);
					default:
						break;
				}
				// 0 means success; an MCException sets arg1 to its code instead. Other exceptions
				// are not caught here, so no message is sent for them.
				msg.arg1 = 0;
			} catch (MCException e) {
				e.printStackTrace();
				msg.arg1 = e.getCode();
			}
			mHanlder.sendMessage(msg);
		}
	}

	/**
	 * 处理上报分享的结果
	 */
	private Handler mHanlder = new Handler() {
		// Created during activity construction without a Looper argument, so it handles messages
		// on the main thread.
		@Override
		public void handleMessage(Message msg) {
			// For a zero code, LUCK_DRAW broadcasts SendLuckDraw, FLOWER broadcasts TASK_SUCCESS,
			// and other types do nothing; a nonzero code shows an error toast for it. The activity
			// finishes in every case.
			if (msg.arg1 == 0) {
				switch (SHARE_TYPE) {
					case SHARE_LUCK_DRAW:
						Intent it = new Intent("SendLuckDraw");
						sendBroadcast(it);
						break;
					case SHARE_FLOWER:
						sendBroadcast(new Intent("com.belrevex.moca.TASK_SUCCESS"));
						break;
					default:
						break;
				}
			} else {
				ToastUtil.showErrorToast(msg.arg1, context);
			}
			finish();
		}
	};

}
