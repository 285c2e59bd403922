/*
 * A notice screen whose three buttons all close it; the send button first opens ExchangeActivity.
 * A static listener, shared by every instance, is told onSendFlower(false) when the send button is
 * pressed or when any key goes down. onCreate and onRestart both call initIntentView, and
 * onNewIntent stores the newest intent with setIntent.
 */
package com.belrevex.moca.view.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.belrevex.moca.R;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.view.base.AbstractActivity;
import com.belrevex.moca.view.setting.ExchangeActivity;

public class ChattingNoticeActivity extends AbstractActivity {
	public interface onClickSendFlowerListener{
		void onSendFlower(boolean isSent);
	}
	/**
	 * Static, so it outlives any one activity; setOnSendFlowerListener on any instance replaces it
	 * for all.
	 */
	public static onClickSendFlowerListener listener;
	private UserMediator userMediator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting_notice_activity);
		userMediator = (UserMediator)mediatorManager.getMediator("UserMediator");
		
		initIntentView();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, later getIntent calls would still return the intent that first
		// created the activity.
		setIntent(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		initIntentView();
	}

	private void initIntentView(){
	}
	
	public void onVipButtonClick(View view){
		finish();
	}
	
	public void onRogerButtonClick(View view){
		finish();
	}
	
	public void onSendButtonClick(View view){
		startActivity(new Intent(this, ExchangeActivity.class));
		if(listener!=null){
			listener.onSendFlower(false);
		}
		finish();
	}
	
	public void setOnSendFlowerListener(onClickSendFlowerListener listener){
		ChattingNoticeActivity.listener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Fires for every key, not only back, and before super decides how the key is handled.
		if(listener!=null){
			listener.onSendFlower(false);
		}
		return super.onKeyDown(keyCode, event);
	}
}
