/*
 * Tells the user how many free flowers are waiting, taken from the FLOWER extra or 0 when absent,
 * and offers to open FreeFlowerListActivity or to close. However the screen ends, onDestroy stores
 * the current time for the user under "flower_task_notice".
 */
package com.belrevex.moca.view.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.view.base.AbstractActivity;
import com.belrevex.moca.view.setting.FreeFlowerListActivity;

public class FlowerTaskNoticeActivity extends AbstractActivity {
	public static final String FLOWER_NUM = "FLOWER";
	private TextView taskTipTextView;
	private UserMediator userMediator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flower_dialog_activity);
		userMediator=(UserMediator) mediatorManager.getMediator("UserMediator");
		int flowertasknum=getIntent().getIntExtra(FLOWER_NUM, 0);
		taskTipTextView=(TextView) findViewById(R.id.task_tip_textview);

		// The count is inserted into the sentence as is, so a missing extra shows 0.
		taskTipTextView.setText("你有"+flowertasknum+"朵鲜花未领，赶紧去领取吧");
	}

	public void onClickFlowerTask(View v){
		Intent intent = new Intent(this,FreeFlowerListActivity.class);
		startActivity(intent);
		finish();
	}

	public void onCloseButtonClick(View v){
		finish();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, whichever button closed the screen, storing milliseconds since
		// the epoch.
		PreferenceStore.save(userMediator.getUserId(),"flower_task_notice",System.currentTimeMillis());
	}

	
}
