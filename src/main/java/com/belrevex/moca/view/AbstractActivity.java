/*
 * A base screen that links each activity to the shared UserMediator and keeps one feedback
 * conversation per user. It tracks whether the app is in the foreground and announces new
 * developer replies. onCreate looks up the mediator, loads or creates the conversation and builds
 * the notification template. onResume runs only when the app comes back from the background: it
 * marks the app active, syncs the conversation through the reply listener, and starts a login when
 * the user is not logged in. onStop clears the active flag once no screen of the app is in the
 * foreground. Volume keys change the media volume.
 */
package com.belrevex.moca.view;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.belrevex.mobile.android.app.AppUtils;
import com.belrevex.moca.R;
import com.belrevex.moca.core.AppForegroundState;
import com.belrevex.moca.core.Logger;
import com.belrevex.moca.core.PreferenceHelper;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.service.IXMPPConnectManagementService;
import com.belrevex.moca.util.StringUtils;
import com.belrevex.moca.util.audio.AudioUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.BaseConversation;
import com.umeng.fb.model.DevReply;

import java.util.List;

public class AbstractActivity extends Activity {

	private static final String TAG = "AbstractActivity";

	protected MediatorManager<?> mediatorManager;
	private UserMediator userMediator;

	// 友盟反馈
	protected com.umeng.fb.FeedbackAgent agent;
	/**
	 * Kept for the life of the activity; its id is stored per user under "umengFbId" so that later
	 * launches reopen the same conversation.
	 */
	private BaseConversation defaultConversation;

	/**
	 * Holds this activity so the anonymous reply listener can send broadcasts and build intents.
	 */
	private Context context = this;

	/**
	 * Built once by initNotifi in onCreate and reused for every reply notification, so the
	 * listener depends on onCreate having run.
	 */
	private Notification notifi;
	private NotificationManager notifiManager;

	/**
	 * Passed to sync in onResume and called back with the replies that the sync finds.
	 */
	private BaseConversation.ReplyListener listener = new BaseConversation.ReplyListener() {

		@Override
		public void onSendUserReply(List<Reply> replies) {
		}

		@Override
		public void onReceiveDevReply(List<DevReply> conversations) {
			// A null reply list ends the callback without touching the stored count.
			if (conversations == null) {
				return;
			}

			Logger.log("MC", "rep=======" + conversations.size());
			// 将新消息的个数保存
			int fbNum = PreferenceHelper.getInt(userMediator.getUserId(),
					"umengFbNum", 0);
			
			Logger.log("MC", "fbNum=======" + fbNum);
			// The stored counter adds up over syncs: with 3 already stored and 2 new replies, 5 is
			// written back and 5 is broadcast as "num".
			if (conversations.size() > 0) {
				fbNum += conversations.size();
				PreferenceHelper.putInt(userMediator.getUserId(),
						"umengFbNum", fbNum);
			}
			
			// Only replies that came with this sync are announced; the stored total stays for the
			// badges.
			if (conversations.size() > 0) {
				Intent intent = new Intent(UserMediator.ACTION_FEEDBACK_COUNT);
				intent.putExtra("num", fbNum);
				context.sendBroadcast(intent);
				// The ticker and timestamp are reset on each delivery, so the notification shows
				// the time of this arrival.
				notifi.tickerText = "您有新的反馈信息";
				notifi.when = System.currentTimeMillis();
				PendingIntent pi = PendingIntent.getActivity(context, 0,
						new Intent(context, SplashActivity.class),
						PendingIntent.FLAG_UPDATE_CURRENT);
				notifi.setLatestEventInfo(context, "摩擦", "您有新的反馈信息", pi);
				// The id is always 0, so a newer reply notification replaces the earlier one
				// instead of stacking.
				notifiManager.notify(0, notifi);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mediatorManager = MediatorManager.getInstance();
		// The mediator must be fetched before the preference reads below, because the user id keys
		// them.
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");

		// 反馈注册
		this.agent = new com.umeng.fb.FeedbackAgent(this);
		String feedbackIdString = PreferenceHelper.getString(userMediator.getUserId(),
				"umengFbId", "");
		// A blank stored id skips the lookup, and a lookup that returns null also falls through to
		// creating a new conversation.
		if (!StringUtils.isBlank(feedbackIdString)) {
			this.defaultConversation = this.agent.getConversationById(feedbackIdString);
		} 
		if (this.defaultConversation == null) {
			this.defaultConversation = new BaseConversation(this.context);
			// The new conversation's id is saved so that the next launch finds it.
			PreferenceHelper.putString(userMediator.getUserId(),
					"umengFbId", defaultConversation.getId());
		}

		initNotifi();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// isActive is a static flag shared by all screens, so only the first resume after a trip
		// to the background syncs feedback and reports state 1. Moving between screens does
		// neither.
		if (!AppForegroundState.isActive) {
			AppForegroundState.isActive = true;
			userMediator.setForegroundState(1);
			
			this.defaultConversation.sync(this.listener);
		}
		// 如果还没登录 则进行登录
		if (!userMediator.isLoggedIn()) {
			// Login is tried only when the XMPP service is available, and then only if it is
			// disconnected or checkLogin fails.
			if (AppUtils.getService(IXMPPConnectManagementService.class) != null) {
				if (!AppUtils.getService(IXMPPConnectManagementService.class)
						.isConnected()
						|| !userMediator.checkLogin(userMediator.getUserId())) {
					userMediator.login();
				}
			}
		}
	}

	private void initNotifi() {
		notifiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notifi = new Notification(R.drawable.ic_launcher, "您有新的反馈信息",
				System.currentTimeMillis());
		notifi.defaults = Notification.DEFAULT_ALL;
		// DEFAULT_ALL plays the default sound, vibration and lights, and FLAG_AUTO_CANCEL removes
		// the notification when tapped. Tapping it opens SplashActivity.
		notifi.flags = Notification.FLAG_AUTO_CANCEL;
		PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this,
				SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		notifi.setLatestEventInfo(context, "摩擦", "您有新的反馈信息", pi);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {

		super.onStop();

		// The flag is cleared only when the whole app has left the foreground, so the next resume
		// in any subclass syncs again.
		if (!AppForegroundState.isRunningForeground(this)) {
			AppForegroundState.isActive = false;
			userMediator.setForegroundState(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed by returning true and adjust the media stream. Every other key
		// gets the default handling from super.
		boolean handler = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			AudioUtils.setMediaVolumeUp(AbstractActivity.this);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			AudioUtils.setMediaVolumeDown(AbstractActivity.this);
			break;
		default:
			handler = super.onKeyDown(keyCode, event);
		}
		return handler;
	}
	
	/**
	 * Reports whether the GPS location provider is enabled in the device settings.
	 */
	public boolean isOpenGPS(){
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
	}
}
