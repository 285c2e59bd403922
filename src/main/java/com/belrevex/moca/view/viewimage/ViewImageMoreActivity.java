/*
 * Presents a small menu of image actions whose buttons depend on intent extras, and reports the
 * chosen action back to the starting activity as a result code before finishing. The FROM,
 * HAS_PURVIEW and ALIVE_PIC extras choose which of save, delete and report are shown, the
 * UI_SHOW_TYPE extra can then hide save and report, and send to friend appears only for
 * FROM_VIDEO.
 */
package com.belrevex.moca.view.viewimage;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.belrevex.moca.R;
import com.belrevex.moca.model.groupactivity.ActivityLivePic;
import com.belrevex.moca.view.base.AbstractActivity;

public class ViewImageMoreActivity extends AbstractActivity {

	private Button saveButton;
	private Button reportButton;
	private Button deleteButton;
	private Button send_friend;
	public static final int SEND_FRIEND_IMAGE = 243;
	public static final int SAVE_RESULT = 240;
	public static final int REPORT_RESULT = 241;
	public static final int DELETE_RESULT = 242;
	public static final String FROM = "from";
	public static final int FROM_VIDEO = 1;
	public static final String HAS_PURVIEW = "has_purview";
	public static final String ALIVE_PIC = "alive_pic";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewimage_more_activity);
		saveButton = (Button) findViewById(R.id.savaButton);
		send_friend = (Button) findViewById(R.id.send_friend);
		reportButton = (Button) findViewById(R.id.reportButton);
		deleteButton = (Button) findViewById(R.id.btn_delete_alive);
		int from = getIntent().getIntExtra(FROM,0);
		boolean hasPurview = getIntent().getBooleanExtra(HAS_PURVIEW,false);
		ActivityLivePic livePic = (ActivityLivePic) getIntent().getSerializableExtra(ALIVE_PIC);
		if (from == FROM_VIDEO) {
			saveButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			reportButton.setBackgroundResource(R.drawable.corner_round_rect_single);
		} else if(from == 5 && (hasPurview || livePic .getCreate_uid().equals(userMediator.getUid()))){
			reportButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
		}else {
			saveButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
			reportButton.setBackgroundResource(R.drawable.corner_round_rect_bottom);
		}
		// This check comes after the branch above, so a local-show request hides save and report
		// whatever FROM chose; with FROM_VIDEO and local show, only send to friend is left among
		// these four buttons.
		uiShowType = getIntent().getStringExtra("UI_SHOW_TYPE");
		if (UIShowType.UI_ViewImageMoreActivity_LOCAL_SHOW.name().equals(uiShowType)) {
			saveButton.setVisibility(View.GONE);
			reportButton.setVisibility(View.GONE);
		}
		if (from == FROM_VIDEO) {
			send_friend.setVisibility(View.VISIBLE);
		} else {
			send_friend.setVisibility(View.GONE);
		}
	}

	public void onSaveClick(View v) {
		onClick(SAVE_RESULT);
	}

	public void onAccuseClick(View v) {
		onClick(REPORT_RESULT);
	}

	public void onCancelClick(View v) {
		onClick(RESULT_CANCELED);
	}

	public void onSendFriend(View v) {
		onClick(SEND_FRIEND_IMAGE);
	}

	/**
	 * Each handler funnels here; the code set here is what the starting activity receives, with
	 * RESULT_CANCELED for cancel.
	 */
	private void onClick(int resultCode) {
		setResult(resultCode);
		finish();
	}

	public void onClickDeleteAlive(View view) {
		onClick(DELETE_RESULT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed and treated like the cancel button, so the caller gets RESULT_CANCELED.
		case KeyEvent.KEYCODE_BACK:
			onCancelClick(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
