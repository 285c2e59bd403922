/*
 * Lets the user edit either a group activity's name or its introduction in one screen and returns
 * the edited text to the caller as an activity result. The mode comes from an Intent extra.
 * initTitle uses it to pick which EditText is shown, the length counter limit and the discard
 * prompt. A shared TextWatcher updates the counter and records that an edit happened. Back either
 * finishes at once or asks whether to save. Saving validates the length range for the mode and, if
 * it passes, finishes with RESULT_OK and the text under RESULT_DATA.
 */
package com.belrevex.moca.view.groupactivities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.util.InputValidator;
import com.belrevex.moca.view.base.AbstractActivity;

/**
 * 群活动
 */

public class GroupActivitiesNameActivity extends AbstractActivity {
	/**
	 * Kept so the toasts in saveData get this activity as their Context.
	 */
	private Context context = this;
	private TextView saveTextView;
	private TextView titleTextView;
	private TextView textNumTextView;
	private TextView textTotalNumTextView;

	private EditText nameEdittext;
	private EditText introduceEdittext;
	/**
	 * Prompt for the save dialog; initTitle replaces the generic default with a mode-specific one.
	 */
	private String message;

	public static final String FROM_ACTIVITIES_TYPE = "FROM_ACTIVITIES_TYPE";
	public static final String DATA_NAME = "DATA_NAME";
	public static final String DATA_INTRODUCE = "DATA_INTRODUCE";
	public static final String RESULT_DATA = "RESULT_DATA";

	/**
	 * Values accepted for the FROM_ACTIVITIES_TYPE extra. Any other value leaves both fields
	 * unconfigured and makes saveData return an empty result.
	 */
	public static final int FROM_ACTIVITIES_NAME_TYPE = 0;
	public static final int FROM_ACTIVITIES_INTRODUCE_TYPE = 1;
	private int fromType;
	private String name;
	private String introduce;
	private InputMethodManager imm;

	/**
	 * The back dialog appears only when both flags are set: the field started non-empty
	 * (isHasValue) and the watcher has seen an edit since (isTextChanged).
	 */
	private boolean isTextChanged = false;
	private boolean isHasValue=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_activities_input_name_activity);
		initData();
		findView();
		initTitle();
		// Forces the keyboard open on entry; hideInputMthod closes it again before the screen
		// finishes.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	private void initData() {
		Intent intent = getIntent();
		// A caller that omits the extra gets name mode.
		fromType = intent.getIntExtra(FROM_ACTIVITIES_TYPE,
				FROM_ACTIVITIES_NAME_TYPE);
		name = intent.getStringExtra(DATA_NAME);
		introduce = intent.getStringExtra(DATA_INTRODUCE);

	}

	private void initTitle() {
		int textNum=0;
		message = "是否保存";
		if (fromType == FROM_ACTIVITIES_NAME_TYPE) {
			titleTextView.setText(R.string.activity_name);
			nameEdittext.setVisibility(View.VISIBLE);
			// The prefill runs before the watcher is attached, so loading the existing value does
			// not set isTextChanged.
			nameEdittext.setText(name);
			if(!TextUtils.isEmpty(name)){
				textNum=name.length();
				nameEdittext.setSelection(textNum);
				isHasValue=true;
			}
			nameEdittext.addTextChangedListener(textWatcher);

			introduceEdittext.setVisibility(View.GONE);
			// The "/25" shown here and the "/300" in introduce mode match the upper bounds that
			// saveData checks.
			textTotalNumTextView.setText("/25");
			
			message = "活动名称已修改，是否保存？";
		} else if (fromType == FROM_ACTIVITIES_INTRODUCE_TYPE) {
			titleTextView.setText(R.string.group_activity_introduce);
			nameEdittext.setVisibility(View.GONE);
			introduceEdittext.setVisibility(View.VISIBLE);
			introduceEdittext.setText(introduce);
			if(!TextUtils.isEmpty(introduce)){
				textNum=introduce.length();
				introduceEdittext.setSelection(textNum);
				isHasValue=true;
			}

			introduceEdittext.addTextChangedListener(textWatcher);

			textTotalNumTextView.setText("/300");
			

			message = "活动介绍已修改，是否保存？";
		}
		// Initial counter, for example 6 for a prefilled name of six characters; it stays 0 when
		// the value is null or empty.
		textNumTextView.setText(String.valueOf(textNum));

		saveTextView.setText(R.string.group_activities_save);

	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads the whole visible field rather than the changed span, so the counter always
			// shows the total length.
			int textNum = 0;
			if (fromType == FROM_ACTIVITIES_NAME_TYPE) {
				textNum = nameEdittext.getText().toString().length();
			} else if (fromType == FROM_ACTIVITIES_INTRODUCE_TYPE) {
				textNum = introduceEdittext.getText().toString().length();
			}
			isTextChanged = true;				
			textNumTextView.setText(String.valueOf(textNum));
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	private void findView() {
		titleTextView = (TextView) findViewById(R.id.title_bar_centerTextview);
		saveTextView = (TextView) findViewById(R.id.title_bar_rightTextview);
		textNumTextView = (TextView) findViewById(R.id.signature_txt_size);
		textTotalNumTextView = (TextView) findViewById(R.id.signature_txt_total_size);

		saveTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				saveData();
			}
		});

		nameEdittext = (EditText) findViewById(R.id.group_activities_input_name_edittext);
		introduceEdittext = (EditText) findViewById(R.id.group_activities_input_introduce_edittext);

	}

	public void onClickBack(View view) {
		// A field that started empty never prompts, even after typing, so back then discards the
		// text silently.
		if (isShowDialog()) {
			hideInputMthod();
			showSaveDialog();
		} else {
			finish();
		}
	}

	/**
	 * Called from the title-bar button and from the dialog's save button. A failed check shows a
	 * hint toast and returns without finishing. For example, a three-character name is below the
	 * minimum of 4, so the user stays on the screen.
	 */
	public void saveData() {
		Intent intent = new Intent();
		if (fromType == FROM_ACTIVITIES_NAME_TYPE) {
			name = nameEdittext.getText().toString();
			if (!InputValidator.isLengthInRange(name, 4, 25)) {
				ToastUtil
						.showToast(R.string.group_activity_name_hint, context);
				return;
			} else {
				intent.putExtra(RESULT_DATA, name);
			}
		} else if (fromType == FROM_ACTIVITIES_INTRODUCE_TYPE) {
			introduce = introduceEdittext.getText().toString();
			if (!InputValidator.isLengthInRange(introduce, 15, 300)) {
				ToastUtil
						.showToast(R.string.group_activity_desc_hint, context);
				return;
			} else {
				intent.putExtra(RESULT_DATA, introduce);
			}
		}
		// The keyboard is closed before finish so it does not stay over the previous screen.
		hideInputMthod();
		setResult(RESULT_OK, intent);
		finish();
	}

	private void hideInputMthod() {
		// Only acts while the input method is active, so calling it twice is harmless.
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	private boolean isShowDialog() {
		return (isHasValue && isTextChanged);
	}

	private void showSaveDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so only the two buttons close it. Save goes through validation and may
		// keep the screen open. Discard finishes without setResult, so the caller gets the default
		// canceled result.
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("保存",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								saveData();
							}

						})
				.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
