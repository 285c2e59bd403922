/*
 * Lets the user edit a signature, interest or nickname passed in as KEY_CONTENT and hands the
 * edited text back as an activity result. KEY_TITLEFLAG picks the layout, the title string and the
 * length rules. A TextWatcher recomputes a length filter and the visible counter on every change
 * and keeps the latest text in str_content. onClickSave returns str_content with the flag under
 * RESULT_CODE. Leaving by the back button or back key first compares the trimmed text with the
 * starting content and, if it differs, asks whether to save or discard.
 */
package com.belrevex.moca.view.setting.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.moca.R;
import com.belrevex.moca.emoji.EmojiSpanner;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.base.NoRunwayAbstractActivity;
import com.belrevex.moca.view.chatedit.ExpressionUtil;

/**
 * 类描述 ：编辑 签名，兴趣，修改昵称
 */
public class EditInputActivity extends NoRunwayAbstractActivity {
	public static final String TAG = "EditInputActivity";

	public static final String KEY_CONTENT = "KEY_CONTENT";
	public static final String KEY_TITLEFLAG = "KEY_TITLEFLAG";

	public static final int TITLE_FLAG_SIGNATURE = 2000;
	public static final int TITLE_FLAG_INTEREST = 2001;
	public static final int TITLE_NICKNAME = 2002;

	public static final int REQUEST_CODE = 1002;
	public static final int RESULT_CODE = 1001;

	private Intent intent;

	private EditText et_content;
	private TextView tv_number;
	private TextView tv_title;
	private int resourceID = 0;
	private int flag = TITLE_FLAG_SIGNATURE;
	private String lastContent;
	private InputMethodManager imm;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		intent = getIntent();
		if (intent != null) {
			// A missing flag reads as 0 and only a non-zero flag loads a layout: nickname uses
			// nickname_activity and every other value uses signature_activity.
			flag = intent.getIntExtra(KEY_TITLEFLAG, 0);
			if (flag != 0) {
				if (flag == TITLE_NICKNAME) {
					setContentView(R.layout.nickname_activity);
				} else {
					setContentView(R.layout.signature_activity);
				}
			}
		}
		initView();
		// The keyboard is forced up as the screen opens; closeInputMethod hides it again before
		// each finish.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// EditText获取焦点,显示输入法
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

	/**
	 * 初期化控件
	 */

	private void initView() {
		et_content = (EditText) findViewById(R.id.et_signature);
		tv_title = (TextView) findViewById(R.id.signature_title);
		tv_number = (TextView) findViewById(R.id.signature_txt_size);
		// The listener is attached before initData fills the field, so loading existing text
		// already runs the watcher, which sets the counter, the filter and str_content.
		tv_number.setText("0");
		et_content.addTextChangedListener(textWatcher);
		initData();
	}

	/**
	 * 初期化数据
	 */

	private void initData() {
		if (intent != null) {
			lastContent = intent.getStringExtra(KEY_CONTENT);
			switch (flag) {
			case TITLE_FLAG_SIGNATURE:
				resourceID = R.string.register_signature_str;
				break;
			case TITLE_FLAG_INTEREST:
				resourceID = R.string.register_signature_str;
				break;
			case TITLE_NICKNAME:
				resourceID = R.string.user_nickname;
				break;
			default:
				break;
			}
			tv_title.setText(getResources().getString(resourceID));
			// Null starting content becomes an empty string so the back-navigation comparison has
			// a non-null value, and an untouched empty field matches it without a prompt.
			if (lastContent != null && !lastContent.equals("")) {
				et_content.setText(ExpressionUtil.getExpressionString(context,
						lastContent, false));
			} else {
				lastContent = "";
			}
		}
	}

	/**
	 * Each emoji counts as 2 toward the shown total and every other character as 1: the emoji's
	 * own characters are taken out of the raw length and 2 per emoji are added back. Example: two
	 * letters plus one emoji whose text spans 6 characters gives length 8, so 1*2 + (8 - 6) = 4.
	 */
	private int showTextViewCount(String str) {
		int count = EmojiSpanner.countEmojis(context, str);
		int emojiCount = EmojiSpanner.emojiTextLength(context, str);
		count = (count * 2) + (str.length() - emojiCount);
		tv_number.setText(String.valueOf(count));
		// The cursor moves to the end of the raw text.
		et_content.setSelection(et_content.getText().length());
		return count;
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Editable editable = et_content.getText();
			int count1 = EmojiSpanner.countEmojis(context, editable.toString());
			int emojiCount = 0;
			int emojiTextLength = EmojiSpanner.emojiTextLength(context,
					editable.toString());
			// The cap is the emoji text's own length plus 10 minus 2 per emoji. One emoji gives
			// emojiTextLength + 8 and five give emojiTextLength + 0. Six or more give a cap of 0,
			// so the filter lets no further characters be inserted.
			switch (count1) {
			case 1:
				emojiCount = emojiTextLength + 8;
				break;
			case 2:
				emojiCount = emojiTextLength + 6;
				break;
			case 3:
				emojiCount = emojiTextLength + 4;
				break;
			case 4:
				emojiCount = emojiTextLength + 2;
				break;
			case 5:
				emojiCount = emojiTextLength;
				break;
			case 0:
				// With no emoji the cap depends only on the flag: 10 for a nickname, 50 for
				// signature, interest or any other non-zero flag, and 0 when no flag was passed.
				if (flag == 0) {
					emojiCount = 0;
				} else if (flag == TITLE_FLAG_INTEREST) {
					emojiCount = 50;
				} else if (flag == TITLE_NICKNAME) {
					emojiCount = 10;
				} else {
					emojiCount = 50;
				}
				tv_number.setText(String.valueOf((editable.toString().length())));
				et_content.setSelection(editable.toString().length());
				break;
			default:
				emojiCount = 0;
				break;
			}
			// setFilters replaces the whole filter array, so the filter set by the previous
			// change, or any earlier one on the field, is dropped.
			InputFilter[] filters = new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(emojiCount);
			et_content.setFilters(filters);
			showTextViewCount(editable.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// onClickSave returns str_content, so it holds the field's text as of the last change.
			str_content = s.toString();
			// The warning fires once a nickname reaches 10 characters; the title check holds
			// whenever initData set resourceID to user_nickname, which it does for the nickname
			// flag.
			if (flag == TITLE_NICKNAME
					&& str_content.length() >= 10
					&& getString(R.string.user_nickname).equals(
							getResources().getString(resourceID))) {
				Toast.makeText(getApplicationContext(), "昵称最多输入十位！",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	private String str_content;

	public void onClickSave(View v) {
		// Only the nickname is checked for emptiness; signature and interest pass this check even
		// when empty.
		if (flag == EditInputActivity.TITLE_NICKNAME
				&& StringUtil.isEmpty(str_content)) {
			Toast.makeText(getApplicationContext(), "昵称不能为空！",
					Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra(KEY_CONTENT, str_content);
		intent.putExtra(KEY_TITLEFLAG, flag);
		// The caller receives 1001 as the result code, not RESULT_OK, with the text under
		// KEY_CONTENT and the flag under KEY_TITLEFLAG.
		setResult(RESULT_CODE, intent);
		closeInputMethod();
		finish();
	}

	public void onClickBack(View v) {
		// Only the current text is trimmed: with starting content "hi", a field holding "hi "
		// counts as unchanged and closes without a prompt.
		if (!et_content.getText().toString().trim().equals(lastContent)) {
			checkChange();
		} else {
			closeInputMethod();
			finish();
		}
	}

	private void checkChange() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("编辑内容已经改变,是否保存?");
		builder.setNegativeButton("放弃", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				closeInputMethod();
				finish();
			}
		});
		builder.setPositiveButton("保存", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// Saving goes through onClickSave, so an empty nickname shows its toast and the
				// activity stays open after the dialog closes.
				onClickSave(null);
			}
		});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is intercepted only when the text has changed; otherwise the default
		// handling runs.
		if (!et_content.getText().toString().trim().equals(lastContent)
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			checkChange();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void closeInputMethod() {
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					0);
		}
	}

}
