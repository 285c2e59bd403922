/*
 * This screen opens with the current introduction in the "strgroupdetail" extra. A TextWatcher on
 * the EditText refreshes a remaining-characters counter after every edit. When input goes past the
 * limit, it is trimmed by removing the character before the cursor.
 */
package com.belrevex.moca.view.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.moca.R;

/**
 * Edits the group introduction, limited to maxLength (140) characters. It returns the text in the
 * "detail" extra with RESULT_OK.
 */
public class GroupModifyDetail extends Activity implements TextWatcher,View.OnClickListener {

	private TextView rightview,centerview,remainingCountView;
	private EditText groupdetail;
	private int maxLength = 140;
	private CharSequence inputText;// 记录输入的字符
	private int selectionStart;
	private int selectionEnd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_modify_detail);
		initview();
	}
	
	private void initview(){
		String grouptext = getIntent().getStringExtra("strgroupdetail");
		// Initial counter: a 100-character introduction shows 40/140.
		int count = maxLength-grouptext.length();
		centerview = (TextView) findViewById(R.id.title_bar_centerTextview);
		rightview = (TextView) findViewById(R.id.title_bar_rightTextview);
		groupdetail = (EditText) findViewById(R.id.group_context_detail);
		remainingCountView = (TextView) findViewById(R.id.max);
		groupdetail.setText(grouptext + "");
		centerview.setText("群组介绍");
		rightview.setText("保存");
		remainingCountView.setText(count+"/"+maxLength);
		groupdetail.addTextChangedListener(this);
		rightview.setOnClickListener(this);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Keeps the latest text so afterTextChanged can compare its length with maxLength.
		inputText = s;
		System.out.println("s=" + s);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// 计算并显示剩余字数
		int count = maxLength-s.length();
		remainingCountView.setText(count+"/"+maxLength);
		// The cursor is read after the edit, so selectionStart - 1 is the position of the
		// character just typed.
		selectionStart = groupdetail.getSelectionStart();
		selectionEnd = groupdetail.getSelectionEnd();
		// Typing one character into 140 gives 141, so the character before the cursor is removed,
		// the trimmed text is set back and the cursor moves one place left. setText fires the
		// watcher again, which now sees 140 and leaves the text alone.
		if (inputText.length() > maxLength) {
			s.delete(selectionStart - 1, selectionEnd);
			int tempSelection = selectionStart - 1;
			groupdetail.setText(s);
			groupdetail.setSelection(tempSelection);
		}
	}
	
	public void onClickBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_rightTextview:
			Intent intent = new Intent(GroupModifyDetail.this,
					GroupModifyActivity.class);
			intent.putExtra("detail", groupdetail.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

}
