/*
 * Base activity that keeps the screen on, looks up the shared user mediator, and opens the user's
 * stored feedback conversation, creating and storing a default one if none is found. It also
 * prepares one reusable notification. onResume and onStop share the static AppState.isForeground
 * flag with the other base activities: they switch online updates between 1 and 0, and the first
 * resume after the app returns to the front also syncs the conversation. The listener adds each
 * batch of developer replies to a per-user count and posts the notification. A receiver registered
 * in onCreate and removed in onDestroy reacts to the logout action by logging out locally on a
 * background thread and showing a dialog that leads back to the login screen.
 */
package com.belrevex.moca.view.base;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.AppState;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.core.TipsDialogHelper;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.util.LogUtils;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.volume.AudioPlayer;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.umeng.ConversationActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

public class AbstractActivity extends Activity {
	
	private KickOutBroadcastReceiver kickOutBroadcastReceiver;
	
	protected MediatorManager<?> mediatorManager;
	
	protected UserMediator userMediator;
	
	private static final String TAG = "AbstractActivity";
	
	public static final String UI_SHOW_TYPE = "UI_SHOW_TYPE";
	
	public String uiShowType;
	
	public enum UIShowType{
		UI_ViewImageMoreActivity_LOCAL_SHOW
	}
	
	
	private FeedbackAgent agent;
	
	private Conversation defaultConversation;
	
	
	private NotificationManager notifiManager;  
	private Notification notifi;
	
	/**
	 * Receives the results of defaultConversation.sync; only developer replies are acted on, and
	 * the user-reply callback does nothing.
	 */
	private SyncListener listener = new SyncListener() {
		
		@Override
		public void onSendUserReply(List<Reply> arg0) {
			
		}
		
		@Override
		public void onReceiveDevReply(List<Reply> arg0) {
			if(arg0 != null){
				// The running count is stored per current user id under umengFbNum, so a stored 3
				// plus a sync bringing 2 replies becomes 5; a null or empty list leaves the stored
				// value unchanged.
				int fb_num = PreferenceStore.getInt(userMediator.getCurrentUserId(), 
						"umengFbNum", 0);
				if(arg0.size()>0){
					fb_num += arg0.size();//此处只记录发送过来了多少条信息
					PreferenceStore.putInt(userMediator.getCurrentUserId(),
							"umengFbNum", fb_num);
				}
				// Only replies that came with this sync are announced.
				if(arg0.size() > 0){
					Intent intent = new Intent(UserMediator.messageNoticeAction);
					intent.putExtra("num", fb_num);
					
					// The notification built by initNotifi is reused, with a new ticker time and a
					// fresh pending intent that opens ConversationActivity before each post.
					notifi.tickerText="您有新的反馈信息";  
					notifi.when=System.currentTimeMillis();
					PendingIntent contentIntent=PendingIntent.getActivity(getApplicationContext(), 
							0, 							
							new Intent(getApplicationContext(), ConversationActivity.class), 
							PendingIntent.FLAG_UPDATE_CURRENT);
					notifi.setLatestEventInfo(getApplicationContext(), "摩擦", "您有新的反馈信息", contentIntent);  
					
					// The id is always 0, so a newer post replaces the earlier one in the status
					// bar instead of adding another.
					notifiManager.notify(0, notifi);	
				}
			}
		}
	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		LogUtils.logTest(this.getClass().getName());
		
		// Keeps the screen from dimming for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mediatorManager=MediatorManager.getInstance();
		// userMediator must be set before the steps below, because the feedback id and the reply
		// count are both keyed by its current user id.
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		
		agent = new FeedbackAgent(this);
		// An empty stored id skips the lookup; when the lookup is skipped or finds nothing, the
		// default conversation is taken and its id stored, so later creations reopen the same
		// conversation.
		String umeng_fb_id = PreferenceStore.getString(userMediator.getCurrentUserId(), "umengFbId", "");
		
		if(!StringUtil.isEmpty(umeng_fb_id))
			defaultConversation =  agent.getConversationById(umeng_fb_id);
		if(defaultConversation == null){
			defaultConversation = agent.getDefaultConversation();
			PreferenceStore.putString(userMediator.getCurrentUserId(), "umengFbId", defaultConversation.getId());
		}
		
		// Must run before any sync delivers replies, because the listener writes into notifi and
		// notifiManager; the first sync only happens in onResume, after this.
		initNotifi();
		
		// Registered here and unregistered in onDestroy, so the kick-out receiver stays active for
		// the whole life of the activity, even while it is in the background.
		registerBroadcastReceiver();
		
	}
	


	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBroadcastReceiver();
	}

	private void registerBroadcastReceiver(){
		kickOutBroadcastReceiver = new KickOutBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(UserMediator.receiveLogoutAction);
		registerReceiver(kickOutBroadcastReceiver, filter);
	}
	
	private void unRegisterBroadcastReceiver(){
		unregisterReceiver(kickOutBroadcastReceiver);
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The flag is static and shared by the base activities, so only the first resume after the
		// app went to the background turns online updates on (argument 1) and syncs feedback;
		// moving between activities does neither.
		if(!AppState.isForeground){
			AppState.isForeground = true;
			userMediator.startOnlineUpdate(1);
			defaultConversation.sync(listener);	
		}
	}
	
	public class KickOutBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter holds only this action, so the check merely guards the handler; the
			// comparison ignores case.
			if(action.equalsIgnoreCase(UserMediator.receiveLogoutAction)){
				// logoutLocal runs off the main thread, and an MCException from it is only
				// printed; the dialog is shown at once, without waiting for the logout to finish.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							userMediator.logoutLocal();
						} catch (MCException e) {
							e.printStackTrace();
						}
					}
				}).start();
				TipsDialogHelper.show(AbstractActivity.this, "提示", "该账号已经在其他设备登录",
						"确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TipsDialogHelper.dismiss();
								// CLEAR_TOP together with NEW_TASK returns to MainActivity, and
								// EXTRA_SHOW_LOGIN asks it to show the login screen.
								MainActivity.SPerformClick = MainActivity.PERFORMCLICK.ClickComeAcross;
								Intent intent = new Intent(AbstractActivity.this, MainActivity.class);
								intent.putExtra(MainApplication.EXTRA_SHOW_LOGIN, true);
							    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								AbstractActivity.this.startActivity(intent);
							}
						});
			}
		}
	}
	
	private void initNotifi() {  
        notifiManager =  
            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
        //这个笔记是指创建的时候，样式是怎样的，比如是显示一个图标，还是显示一句话之类的。//  
        notifi = new Notification(  
                R.drawable.ic_launcher, "您有新的反馈信息", System.currentTimeMillis());  
        //这些flag是设置通知栏上消息提示的信息，这里是点击之后参数就消失  
        notifi.defaults |= Notification.DEFAULT_ALL;  
        // Plain assignment, not OR, leaves FLAG_AUTO_CANCEL as the only flag, so the notice
        // disappears when tapped.
        notifi.flags = Notification.FLAG_AUTO_CANCEL;  
        //这是click之后的具体动作，即intent  
        PendingIntent contentIntent=PendingIntent.getActivity(this, 
        		0, 
        		new Intent(this, ConversationActivity.class), 
        		PendingIntent.FLAG_UPDATE_CURRENT);  
        //setLatestEventInfo这里是设置在通知栏上显示你的应用的名字和要显示的字，当状态栏被你下拉的时候，就是这个了。  
        notifi.setLatestEventInfo(getApplicationContext(), "摩擦", "您有新的反馈信息", contentIntent);  
    } 

	
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
		
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		// Online updates are switched off (argument 0) only when AppState reports that the whole
		// app has left the front, not when just this activity stops.
		if(!AppState.isAppForeground(this)){
			AppState.isForeground = false;
			userMediator.startOnlineUpdate(0);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = true;
		// The volume keys are consumed and change the volume through AudioPlayer; every other key
		// goes to the default handling, whose result is returned.
		switch(keyCode){
			case KeyEvent.KEYCODE_VOLUME_UP:
				AudioPlayer.increaseVolume(this);
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				AudioPlayer.decreaseVolume(this);
				break;
			default: handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}
	/***
	 * 判断GPS是否是开启状态 
	 * */
	public boolean isOpenGPS(){
		LocationManager locationManager=(LocationManager) getSystemService(LOCATION_SERVICE);
		// Reports only whether the GPS provider is enabled in settings, not whether a position fix
		// is available.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
