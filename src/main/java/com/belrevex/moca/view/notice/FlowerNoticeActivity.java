/*
 * Shows a notice about received flowers tied either to a chat or to a comment on a dynamic, and
 * routes the user to the matching screen. The kind comes from the REQUEST_TYPE extra;
 * initIntentView copies the extras for that kind into fields on creation and again on each new
 * intent, and onReplyButtonClick later relies on those fields. A static listener shared across
 * instances gets dialogShow(true) whenever the notice is filled and dialogShow(false) when the
 * user leaves through a button or presses any key. The roger button also stores false under
 * "is_first" for the current user.
 */
package com.belrevex.moca.view.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.mediator.DynamicMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.chat.ChatUserBean;
import com.belrevex.moca.view.base.AbstractActivity;
import com.belrevex.moca.view.chat.ChattingActivity;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.dynamic.DynamicDetailActivity;
import com.belrevex.moca.view.setting.ExchangeActivity;

public class FlowerNoticeActivity extends AbstractActivity {
	/**
	 * Compared with the REQUEST_TYPE extra to choose which extras are read and where reply leads.
	 */
	public static final int CHAT_REQUEST = 0x11;
	public static final int COMMENT_REQUEST = 0x12;
	public static final int RESULT_BASE = 0xef;
	/**
	 * Result codes count up from RESULT_BASE: 0xef + 1 = 0xf0, then 0xf1 and 0xf2.
	 */
	public static final int REPLY_RESULT = RESULT_BASE + 1;
	public static final int CASH_RESULT = RESULT_BASE + 2;
	public static final int ROGER_RESULT = RESULT_BASE + 3;
	private int requestType;
	private String dynamicId;
	private int dynamicType;
	private String nickName;
	private String uid;
	private TextView nameTextView;
	private TextView infoTextView;
	private UserMediator userMediator;
	private ChatUserBean mChatUserBean;
	public interface onClickIsShowListener{
		void dialogShow(boolean isShow);
	}
	
	/**
	 * Static, so setListener on any instance replaces the listener seen by every instance.
	 */
	public static onClickIsShowListener listener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folwer_notice_activity);
		
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		nameTextView = (TextView) findViewById(R.id.nameTextView);
		infoTextView = (TextView) findViewById(R.id.infoTextView);
		initIntentView();
		LogUtil.error(getClass(), "-------------------------------------onCreate-------------------------------------");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent has to come before initIntentView, which reads its extras through getIntent.
		setIntent(intent);
		LogUtil.error(getClass(), "-------------------------------------onNewIntent-------------------------------------");
		initIntentView();
		LogUtil.error(getClass(), "-------------------------------------onRestart-------------------------------------");
	}
	
	private void initIntentView(){
		infoTextView.setText(getIntent().getStringExtra("INFO"));
		// A missing extra yields -1, which matches neither type; then no branch runs and uid and
		// nickName keep their earlier values, null on first creation.
		requestType = getIntent().getIntExtra("REQUEST_TYPE", -1);
		if(requestType == CHAT_REQUEST){
			// The chat case requires this extra; if it is absent, the next line throws a
			// NullPointerException.
			mChatUserBean = (ChatUserBean) getIntent().getSerializableExtra("KEY_CHATUSER");
			uid = mChatUserBean.getCurChatUserId();
			nickName = mChatUserBean.getCurChatUserName();
		}else if(requestType == COMMENT_REQUEST){
			dynamicId = getIntent().getStringExtra("DYNAMICID");
			dynamicType = getIntent().getIntExtra("TYPE", -1);
			uid = getIntent().getStringExtra("UID");
			nickName = getIntent().getStringExtra("NICKNAME");
		}
		if(listener!=null){
			listener.dialogShow(true);
		}
		// The nickname goes through ExpressionUtil, as the nearby list does, rather than being set
		// as plain text.
		nameTextView.setText(ExpressionUtil.getExpressionString(this, nickName, false));
	}

	public void onReplyButtonClick(View view) {
		if(listener!=null){
			listener.dialogShow(false);
		}
		// Any request type other than the two known ones skips both branches and only closes the
		// notice.
		if (requestType == CHAT_REQUEST) {
			Intent intent = new Intent(this, ChattingActivity.class);
			intent.putExtra("KEY_CHATUSER", mChatUserBean);
			intent.putExtra("isFast", false);
			startActivity(intent);
		} else if (requestType == COMMENT_REQUEST) {
			Intent intent = new Intent(this, DynamicDetailActivity.class);
			// Passes the current user's id, not the uid read from the intent.
			intent.putExtra("userId", userMediator.getUserId());
			intent.putExtra("dynamicId",dynamicId);
			intent.putExtra("type", dynamicType);
			startActivity(intent);
			// Sent after the detail screen is started and before this notice finishes.
			sendBroadcast(new Intent(DynamicMediator.RING_DYNAMIC_ARRIVED_ACTION));
		}
		finish();
	}

	public void onRogerButtonClick(View view) {
		if(listener!=null){
			listener.dialogShow(false);
		}
		// The preference is keyed by the current user's id, so each account keeps its own flag.
		PreferenceStore.save(userMediator.getUserId(), "is_first", false);
		finish();
	}

	public void onCashButtonClick(View view) {
		startActivity(new Intent(this, ExchangeActivity.class));
		if(listener!=null){
			listener.dialogShow(false);
		}
		finish();
	}
	
	public void setListener(onClickIsShowListener listener){
		FlowerNoticeActivity.listener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, reports the notice as hidden before the default handling runs.
		if(listener!=null){
			listener.dialogShow(false);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The destroy, stop and pause overrides only add log lines around the default lifecycle
	 * handling.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.error(getClass(), "-------------------------------------onDestroy-------------------------------------");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.error(getClass(), "-------------------------------------onStop-------------------------------------");
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.error(getClass(), "-------------------------------------onPause-------------------------------------");
	}
}
