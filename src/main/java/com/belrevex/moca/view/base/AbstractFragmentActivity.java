/*
 * Fragment-hosting base activity that does its feedback setup lazily in onCreateView. The first
 * call looks up the user mediator, opens or creates the stored feedback conversation, syncs it
 * once and prepares the notification; later calls only repeat the mediator lookup. Developer
 * replies from that sync raise the per-user reply count, broadcast the new count with
 * messageNoticeAction and post a notification. onResume and onStop use the AppState foreground
 * flag shared with the other base activities to switch online updates on and off, and showFragment
 * swaps a fragment into a container.
 */
package com.belrevex.moca.view.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

import com.belrevex.moca.R;
import com.belrevex.moca.core.AppState;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.LogUtils;
import com.belrevex.moca.view.umeng.ConversationActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

public class AbstractFragmentActivity extends FragmentActivity {

	protected MediatorManager<?> mediatorManager;

	/**
	 * Assigned again on every onCreateView call, and read by the listener and the lifecycle
	 * methods to get the current user id.
	 */
	private UserMediator userMediator;

	private static final String TAG = "AbstractFragmentActivity";

	private FeedbackAgent agent;

	private Conversation defaultConversation;

	private NotificationManager notifiManager;

	private Notification notifi;

	private SyncListener listener = new SyncListener() {

		@Override
		public void onSendUserReply(List<Reply> arg0) {

		}

		@Override
		public void onReceiveDevReply(List<Reply> arg0) {
			// A null list is ignored; an empty list leaves the stored count unchanged, and no
			// broadcast or notification is sent.
			if (arg0 != null) {
				/* 此处只记录发送过来了多少条信息 */
				int fb_num = PreferenceStore.getInt(userMediator.getCurrentUserId(), "umengFbNum",
						0);
				if (arg0.size() > 0) {
					fb_num += arg0.size();// 此处只记录发送过来了多少条信息
					PreferenceStore.putInt(userMediator.getCurrentUserId(), "umengFbNum", fb_num);
				}
				// Only replies that came with this sync are announced; the stored count stays for
				// the badges.
				if (arg0.size() > 0) {
					Intent intent = new Intent(UserMediator.messageNoticeAction);
					intent.putExtra("num", fb_num);
					// The total goes out as the num extra, so receivers get the stored count for
					// this user rather than only the size of this batch.
					sendBroadcast(intent);

					notifi.tickerText = "您有新的反馈信息";
					notifi.when = System.currentTimeMillis();
					PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
							0, new Intent(getApplicationContext(), ConversationActivity.class),
							PendingIntent.FLAG_UPDATE_CURRENT);
					notifi.setLatestEventInfo(getApplicationContext(), "摩擦", "您有新的反馈信息", contentIntent);

					// Id 0 means each new post replaces the previous feedback notice.
					notifiManager.notify(0, notifi);
				}
			}
		}
	};

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		LogUtils.logTest(this.getClass().getName());
		mediatorManager = MediatorManager.getInstance();
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		// onCreateView is called for every view inflated, so a non-null agent marks the setup as
		// done: the mediator lookup repeats each time, but setup and sync happen only once per
		// instance.
		if (agent != null)
			return super.onCreateView(name, context, attrs);

		agent = new FeedbackAgent(this);
		String umeng_fb_id = PreferenceStore.getString(userMediator.getCurrentUserId(),
				"umengFbId", "");

		// When the stored id is empty or not found, the default conversation is used and its id
		// saved for this user, so later creations reopen it.
		if (!StringUtil.isEmpty(umeng_fb_id))
			defaultConversation = agent.getConversationById(umeng_fb_id);
		if (defaultConversation == null) {
			defaultConversation = agent.getDefaultConversation();
			PreferenceStore.putString(userMediator.getCurrentUserId(), "umengFbId",
					defaultConversation.getId());
		}
		// Unlike the non-fragment base, the sync is started here during view creation, not on the
		// first resume.
		defaultConversation.sync(listener);
		initNotifi();

		return super.onCreateView(name, context, attrs);
	}

	private void initNotifi() {
		notifiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 这个笔记是指创建的时候，样式是怎样的，比如是显示一个图标，还是显示一句话之类的。//
		notifi = new Notification(R.drawable.ic_launcher, "您有新的反馈信息", System.currentTimeMillis());
		// 这些flag是设置通知栏上消息提示的信息，这里是点击之后参数就消失
		notifi.defaults |= Notification.DEFAULT_ALL;
		notifi.flags = Notification.FLAG_AUTO_CANCEL;
		// 这是click之后的具体动作，即intent
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				ConversationActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		// setLatestEventInfo这里是设置在通知栏上显示你的应用的名字和要显示的字，当状态栏被你下拉的时候，就是这个了。
		notifi.setLatestEventInfo(getApplicationContext(), "摩擦", "您有新的反馈信息", contentIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Only the shared foreground flag and the online update switch are handled here: 1 when
		// the app comes to the front, and 0 in onStop once AppState says it has left.
		if (!AppState.isForeground) {
			AppState.isForeground = true;
			userMediator.startOnlineUpdate(1);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!AppState.isAppForeground(this)) {
			AppState.isForeground = false;
			userMediator.startOnlineUpdate(0);
		}
	}

	public void showFragment(int contextId, Fragment fragment) {
		// A null fragment is ignored; otherwise replace removes whatever fragments sit in the
		// container contextId, and the commit is carried out asynchronously.
		if (fragment == null || fragment.equals(null)) {
			return;
		}
		getSupportFragmentManager().beginTransaction().replace(contextId, fragment).commit();
	}

}
