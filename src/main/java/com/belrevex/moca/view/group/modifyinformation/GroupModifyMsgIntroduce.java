/*
 * Lets the user edit a group's introduction. The profile passed in the arguments pre-fills an edit
 * box, and a counter beside it shows the typed length against 140. The save button sends the whole
 * group record with only the introduction replaced. The request runs on the shared executor. On
 * success the new text is written to GroupModifyFragmentActivity.groupIntroduce and message 1 is
 * posted to mHandler; on failure message 0 carries the exception text.
 */
package com.belrevex.moca.view.group.modifyinformation;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.model.group.GroupInfo;
import com.belrevex.moca.model.group.GroupProfileInfo;
import com.belrevex.moca.util.StringUtil;

public class GroupModifyMsgIntroduce extends AbstractGroupModifyFragment implements View.OnClickListener {

	TextView titleBarCenterTextview;
	ImageButton titleBarLeftImageButton;
	TextView titleBarRightTextview;
	EditText groupIntroduce;
	GroupProfileInfo groupProfileInfo;
	GroupInfo groupInfo;
	private TextView contentTipView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike GroupModifyMsgMainFirst, the arguments are read without a null check, so this
		// screen must be opened with a bundle that holds the profile.
		groupProfileInfo = (GroupProfileInfo) getArguments().getSerializable("groupProfileInfo");
		if (groupProfileInfo != null) {
			groupInfo = groupProfileInfo.getGroupInfo();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.group_modify_fragment_two, container, false);
		titleBarCenterTextview = (TextView) view.findViewById(R.id.title_bar_centerTextview);
		titleBarRightTextview = (TextView) view.findViewById(R.id.title_bar_rightTextview);
		groupIntroduce = (EditText) view.findViewById(R.id.group_two);
		groupIntroduce.addTextChangedListener(textWatcher);
		contentTipView = (TextView) view.findViewById(R.id.edittext_tip);
		
		
		if (groupInfo != null) {
			// The watcher is attached and contentTipView is looked up before this call. So setText
			// fires onTextChanged and the counter starts at the existing length: a 30-character
			// introduction shows 30/140.
			groupIntroduce.setText(groupInfo.getIntroduce());
		}

		titleBarLeftImageButton = (ImageButton) view.findViewById(R.id.title_bar_leftImageButton);
		titleBarCenterTextview.setText("修改群组介绍");
		titleBarRightTextview.setText("保存");
		titleBarLeftImageButton.setOnClickListener(this);
		titleBarRightTextview.setOnClickListener(this);
		return view;
	}
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// This only displays the count. With 141 characters it shows 141/140, and the text
			// stays as typed.
			contentTipView.setText(new StringBuilder().append(s.length()).append("/140").toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_leftImageButton:
			mFragmentCreator.onClickBack();
			break;
		case R.id.title_bar_rightTextview:
			// The text is compared with the introduction the screen opened with. Unchanged text
			// shows a message dialog instead of sending a request.
			if (groupIntroduce.getText().toString().equals(groupInfo.getIntroduce())) {
				ProgressDialogHelper.show("群组介绍未修改", mContext);
			} else {
				final String groupIntroContent = groupIntroduce.getText().toString();
				// Empty text is dropped with no request and no message.
				if (!StringUtil.isEmpty(groupIntroContent)) {
					ProgressDialogHelper.show("", mContext);
					MainApplication.getExecutorService().submit(new Runnable() {

						@Override
						public void run() {
							try {
								groupMediator.modifyGroupInfo(userMediator.getCurrentUser().getUid(),
										groupInfo.getGroupID(), groupInfo.getNickname(),
										groupIntroContent, groupInfo.getAddress(),
										groupInfo.getLat(), groupInfo.getLng(), 0);
								// GroupModifyMsgMainFirst.onResume reads this shared value to show
								// the new introduction; set before the overview returns.
								GroupModifyFragmentActivity.groupIntroduce = groupIntroContent;
								mHandler.sendEmptyMessage(1);
							} catch (MCException e) {
								e.printStackTrace();
								mHandler.sendMessage(mHandler.obtainMessage(0, e.getMessage()));
							}

						}
					});
				}

			}
			break;
		default:
			break;
		}
	}
}
