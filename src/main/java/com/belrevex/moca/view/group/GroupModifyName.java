/*
 * Edits a group name. It prefills an EditText from the "strgroupname" extra, and the save button
 * returns the text in the "name" extra with RESULT_OK. onClickBack finishes without setting a
 * result, so the caller receives RESULT_CANCELED and keeps its old name.
 */
package com.belrevex.moca.view.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.moca.R;

public class GroupModifyName extends Activity implements View.OnClickListener {

	private TextView rightview, centerview;
	private EditText groupName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_modify_name);
		initview();
	}

	private void initview() {
		String strname = getIntent().getStringExtra("strgroupname");
		groupName = (EditText) findViewById(R.id.group_context_name);
		centerview = (TextView) findViewById(R.id.title_bar_centerTextview);
		rightview = (TextView) findViewById(R.id.title_bar_rightTextview);
		groupName.setText(strname);
		centerview.setText("群组名称");
		rightview.setText("保存");
		rightview.setOnClickListener(this);
	}

	public void onClickBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_rightTextview:
			Intent intent = new Intent(GroupModifyName.this,
					GroupModifyActivity.class);
			// Only this extra is read back, in GroupModifyActivity.onActivityResult under the
			// REQUEST_NAME code.
			intent.putExtra("name", groupName.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
}
