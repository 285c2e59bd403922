package com.belrevex.moca.view.setting;

import android.os.Bundle;
import android.view.View;

import com.belrevex.moca.R;
import com.belrevex.moca.view.base.AbstractActivity;

/**
 * Shown after a free-flower task (share or login) has been credited; the button closes it.
 */
public class TaskSuccessActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flower_task_received_view);
	}

	public void onClickConfirm(View v) {
		finish();
	}
}
