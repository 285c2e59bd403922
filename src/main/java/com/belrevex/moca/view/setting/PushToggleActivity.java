/*
 * Shows five notification toggles and fills them from the locally stored user's flags. It sends
 * all five as 1 or 0 to the user mediator on a background thread when the screen loads and again
 * whenever any toggle changes. initData sets the toggles before bindListener attaches this
 * activity as their listener, so loading the stored values starts no extra submission. After each
 * successful submission the handler gets a delayed message. It closes the screen when the message
 * toggle is on and the screen was opened with the MESSAGE_REQUEST_NOTIFY action.
 */
package com.belrevex.moca.view.setting;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.view.base.RunwayAbstractActivity;

public class PushToggleActivity extends RunwayAbstractActivity implements CompoundButton.OnCheckedChangeListener{

	private ToggleButton msgToggle,giftToggle,noticeToggle,systemNoticeToggle,showDetailToggle;
	private UserMediator userMediator;
	/**
	 * Intent action that makes the screen close by itself once a submission succeeds with the
	 * message toggle on.
	 */
	public static final String MESSAGE_REQUEST_NOTIFY = "MESSAGE_REQUEST_NOTIFY";
	Handler mHandler = new Handler(){
		// Overrides dispatchMessage, so every message reaches this check whatever its what value;
		// the 100 sent by SubmitConfigThread is never read.
		public void dispatchMessage(Message msg) {
			if(msgToggle.isChecked()){
				Intent intent = getIntent();
				if(intent!=null && MESSAGE_REQUEST_NOTIFY.equals(intent.getAction())){
					finish();
				}
			}
		};
	};
	

	@Override
	public int getTitleStyle() {
		
		titleManager.setTitleText(2, "推送设置", 0);
		return 1;
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void onClickEvent(View view) {

	}

	@Override
	protected void initMediator() {
		userMediator = (UserMediator)mediatorManager.getMediator("UserMediator");
	}

	@Override
	protected void initView() {
		mView = (ViewGroup) View.inflate(this, R.layout.push_message_toggle_activity, null);
		
		msgToggle = (ToggleButton)findViewById(R.id.toggle_msg);
		giftToggle = (ToggleButton)findViewById(R.id.toggle_gift);
		noticeToggle = (ToggleButton)findViewById(R.id.toggle_notice);
		systemNoticeToggle = (ToggleButton)findViewById(R.id.toggle_system_notice);
		showDetailToggle = (ToggleButton)findViewById(R.id.toggle_notice_show_detail);
		
		
	}

	@Override
	protected void initData() {
		User user = userMediator.loadLocalUser();
		if(user!=null){
			initToggle(user);
		}
		// Submits once at load even when the user is null and the toggles keep their layout state;
		// with MESSAGE_REQUEST_NOTIFY and the message flag already 1, this alone can close the
		// screen.
		submitConfig();
		bindListener();
	}
	
	private void initToggle(User user){
		// Only the value 1 checks a toggle; 0 or any other number leaves it off.
		boolean msgValue = user.getMessage()==1;
		msgToggle.setChecked(msgValue);

		boolean giftValue = user.getGift()==1;
		giftToggle.setChecked(giftValue);
		
		boolean noticeValue = user.getNotice()==1;
		noticeToggle.setChecked(noticeValue);
		
		boolean systemNoticeValue = user.getSystemNotice()==1;
		systemNoticeToggle.setChecked(systemNoticeValue);
		
		boolean showDetailValue = user.getShowDetail()==1;
		showDetailToggle.setChecked(showDetailValue);
	}
	
	private void bindListener() {
		msgToggle.setOnCheckedChangeListener(this);
		noticeToggle.setOnCheckedChangeListener(this);
		giftToggle.setOnCheckedChangeListener(this);
		systemNoticeToggle.setOnCheckedChangeListener(this);
		showDetailToggle.setOnCheckedChangeListener(this);
	}

	
	@Override
	public void onLeftClick() {
		finish();
	}
	
	
	private void submitConfig(){
		// Each change starts its own thread, so quick successive changes can run several
		// submissions at once, each sending the toggle states it reads when it runs.
		SubmitConfigThread s =new SubmitConfigThread();
		s.start();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		submitConfig();
	}
	public class SubmitConfigThread extends Thread{

		/**
		 * Reads all five toggles, not just the changed one, so every submission carries the full
		 * set: message and notice on with the rest off gives (1,0,1,0,0).
		 */
		public void run() {
			super.run();
			try {
				int msgV = msgToggle.isChecked()?1:0;
				int giftV = giftToggle.isChecked()?1:0;
				int noticeV = noticeToggle.isChecked()?1:0;
				int systemNoticeV = systemNoticeToggle.isChecked()?1:0;
				int showDetailV = showDetailToggle.isChecked()?1:0;
				
				userMediator.updateNotificationSettings(msgV,giftV,noticeV,systemNoticeV,showDetailV);
				
				// Reached only when the update did not throw; the close check in mHandler runs 100
				// ms later.
				mHandler.sendEmptyMessageDelayed(100, 100);
			} catch (MCException e) {
				e.printStackTrace();
				// The stored settings change only after a successful update, so the toggles go
				// back to them, with the listeners off so that this submits nothing.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						msgToggle.setOnCheckedChangeListener(null);
						noticeToggle.setOnCheckedChangeListener(null);
						giftToggle.setOnCheckedChangeListener(null);
						systemNoticeToggle.setOnCheckedChangeListener(null);
						showDetailToggle.setOnCheckedChangeListener(null);
						initToggle(userMediator.getCurrentUser());
						bindListener();
					}
				});
			}
		}
		
	}
	
	
}
