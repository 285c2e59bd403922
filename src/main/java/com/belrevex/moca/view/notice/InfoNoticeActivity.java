/*
 * Shows the INFO string extra in a text view and closes when onCloseButtonClick is called.
 */
package com.belrevex.moca.view.notice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.view.base.AbstractActivity;

public class InfoNoticeActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_notice_activity);
		// A missing extra gives null, which the text view shows as empty text.
		String info = getIntent().getStringExtra("INFO");
		TextView infoTextView = (TextView) findViewById(R.id.infoTextView);
		infoTextView.setText(info);
	}
	
	public void onCloseButtonClick(View view){
		finish();
	}
}
