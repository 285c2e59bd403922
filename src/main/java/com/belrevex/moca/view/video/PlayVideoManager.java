/*
 * Decides whether the current user may play another user's video. For VIP or authenticated users,
 * CheckPlay opens VideoPlayActivity directly. For others, it starts a VideoCheckFlowerThread and
 * posts the server reply to the handler. The handler parses the JSON reply, updates the flower
 * balance, and then opens the player, shows a parameter error, or opens OtherProfileDialog with
 * the balance. onDestoryManager drops replies that arrive after the screen has gone.
 */
package com.belrevex.moca.view.video;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.mediator.RecommendMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.find.VideoPlayActivity;
import com.belrevex.moca.view.setting.profile.OtherProfileDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayVideoManager {
	public static int FROM_CHAT = 1;
	public static final int FROM_PROFILE_AUTH = 2;

	public static final int FROM_PROFILE_AUTH_LOCAL = 3;
	private UserMediator userMediator;
	private Context mContext;
	private String v_userId;
	private String videoUrl;
	/**
	 * Passed on as the FROM or videoFrom extra to whichever screen gets opened.
	 */
	private int VIDEO_FROM;
	private String videoId;
	/**
	 * The leading zero makes this an octal literal; its value is 1.
	 */
	private static final int handler_msg_what = 001;
	private RecommendMediator rMediator;
	private MyTipsDialog dialog;
	/**
	 * 用于回调退出Activity
	 */
	private ICallback mCallback;

	public PlayVideoManager(Context mContext, UserMediator userMediator, RecommendMediator rMediator, String userId, String videoId, String videoUrl, @VideoPlayActivity.VideoPlayType int playType, ICallback callback) {
		this.mContext = mContext;
		this.userMediator = userMediator;
		this.rMediator = rMediator;
		this.videoUrl = videoUrl;
		this.videoId = videoId;
		this.v_userId = userId;
		this.mCallback = callback;
		this.VIDEO_FROM = playType;
	}

	public PlayVideoManager() {
	}

	public void setmCallback(ICallback mCallback) {
		this.mCallback = mCallback;
	}

	public PlayVideoManager(Context mContext, UserMediator userMediator, RecommendMediator rMediator, String userId, String videoID, String videoUrl, int videoFrom) {
		this.mContext = mContext;
		this.userMediator = userMediator;
		this.rMediator = rMediator;
		this.videoUrl = videoUrl;
		this.videoId = videoID;
		this.v_userId = userId;
		this.mCallback = mCallback;
		this.VIDEO_FROM = videoFrom;
	}

	private class VideoCheckFlowerThread extends Thread {
		private int type;

		public VideoCheckFlowerThread(int what) {
			super();
			type = what;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			// On success, arg1 is 0 and obj holds the raw reply string.
			Message msg = new Message();
			msg.what = type;
			try {
				// Runs on the worker thread; only the Message goes back to the handler's thread.
				msg.obj = rMediator.checkVideoFlower(userMediator.getCurrentUser().getUid(), videoId);
				msg.arg1 = 0;
			} catch (MCException e) {
				// On failure, what keeps the request type and a nonzero arg1 sends the handler to
				// its error branch.
				msg.arg1 = -1;
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}
	}

	public static interface ICallback {
		abstract void finishActivity();
	}

	private volatile boolean destroyed;

	/**
	 * Created without a Looper, so it is bound to the constructing thread; the manager must be
	 * built on a thread with a Looper, such as the main thread, for the UI work here.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs before the destroyed check, so the dialog from CheckPlay is closed even when
			// the reply is ignored.
			ProgressDialogHelper.dismiss();
			if (destroyed)
				return;
			switch (msg.what) {
			case handler_msg_what:
				if (msg.arg1 == 0) {// 成功
					if (msg.obj != null) {
						String result = (String) msg.obj;
						if (!StringUtil.isEmpty(result)) {
							try {
								JSONObject json = new JSONObject(result);

								// optInt yields 0 for missing keys, so the balance is only updated
								// when the reply carries flower_num.
								int code = json.optInt("return_code");
								int nrflower_num = json.optInt("flower_num");
								if (json.has("flower_num"))
									userMediator.updateRmb((long) nrflower_num);
								// Code 1 grants playback: the calling screen is finished through
								// the callback, then the player opens.
								switch (code) {
								case 1:
									Intent intent = new Intent(mContext, VideoPlayActivity.class);
									intent.putExtra(VideoPlayActivity.USERID, v_userId);
									intent.putExtra(VideoPlayActivity.VIDEO, videoUrl);
									intent.putExtra(VideoPlayActivity.VIDEO_URl, videoUrl);
									intent.putExtra(VideoPlayActivity.FROM, VIDEO_FROM);
									if (mCallback != null)
										mCallback.finishActivity();
									mContext.startActivity(intent);
									break;
								// Codes 3 and 5, and any value other than 1 and 4, open
								// OtherProfileDialog with the flower count.
								case 3:
									startDialogActivity(nrflower_num);

									break;
								case 4:// 参数传递错误
									Toast.makeText(mContext, "参数传递错误", Toast.LENGTH_SHORT).show();
									break;
								case 5:
									startDialogActivity(nrflower_num);
									break;
								default:
									startDialogActivity(nrflower_num);

									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				} else {//其他错误
					// A failed request only closes the calling screen; no message is shown.
					if (mCallback != null)
						mCallback.finishActivity();
				}

				break;
			}

		}

	};

	/**
	 * Opens the profile dialog with the video identifiers and the balance from the reply, flagged
	 * as coming from another user's profile.
	 */
	private void startDialogActivity(int nrflower_num) {
		Intent intent;
		intent = new Intent(mContext, OtherProfileDialog.class);
		intent.putExtra("videoId", videoId);
		intent.putExtra("userId", v_userId);
		intent.putExtra("videoUrl", videoUrl);
		intent.putExtra("videoFrom", VIDEO_FROM);
		intent.putExtra("flower_num", nrflower_num);
		intent.putExtra("FROM_FLAG_KEY", OtherProfileDialog.FROM_OTHER_PROFILE);
		mContext.startActivity(intent);
	}

	public void CheckPlay() {

		// Does nothing when navigateToLogin returns true.
		if (!userMediator.navigateToLogin(mContext)) {
			if (userMediator.getCurrentUser().isVipOrAuth()) {
				Intent intent = new Intent(mContext, VideoPlayActivity.class);
				intent.putExtra(VideoPlayActivity.USERID, v_userId);
				intent.putExtra(VideoPlayActivity.VIDEO, videoUrl);
				intent.putExtra(VideoPlayActivity.VIDEO_URl, videoUrl);
				intent.putExtra(VideoPlayActivity.FROM, VIDEO_FROM);
				mContext.startActivity(intent);
			} else {
				// The handler closes this dialog when the reply arrives.
				ProgressDialogHelper.show("提交中...", mContext);
				VideoCheckFlowerThread thread = new VideoCheckFlowerThread(handler_msg_what);
				thread.start();
			}
		}

	}

	public void onDestoryManager() {
		// removeCallbacksAndMessages(null) clears everything queued, and the flag makes the
		// handler ignore a reply the thread posts afterwards.
		destroyed = true;
		if (handler != null)
			handler.removeCallbacksAndMessages(null);

	}

}
