/*
 * Lets the user edit a group's name. The box is pre-filled from
 * GroupModifyFragmentActivity.groupNick when that is set, and otherwise from the profile in the
 * arguments. The save button sends the group record with only the name replaced. The request runs
 * on the shared executor: success stores the name in the shared value and posts message 1 to
 * mHandler, and failure posts message 0 with the exception text. A watcher shows a toast while the
 * name is longer than 9 characters.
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
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.model.group.GroupProfileInfo;
import com.belrevex.moca.util.StringUtil;

public class GroupModifyMsgNickName extends AbstractGroupModifyFragment implements View.OnClickListener{
	
	TextView titleBarCenterTextview;
	ImageButton titleBarLeftImageButton;
	TextView titleBarRightTextview;
	EditText groupNick;

	GroupProfileInfo groupProfileInfo;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are read without a null check, so the screen must be opened with the
		// bundle that GroupModifyMsgMainFirst builds.
		groupProfileInfo = (GroupProfileInfo) getArguments().getSerializable("groupProfileInfo");
		if(groupProfileInfo != null){
			groupInfo = groupProfileInfo.getGroupInfo();
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.group_modify_fragment_one, container, false);
		titleBarCenterTextview = (TextView)view.findViewById(R.id.title_bar_centerTextview);
		titleBarRightTextview = (TextView)view.findViewById(R.id.title_bar_rightTextview);
		groupNick = (EditText)view.findViewById(R.id.group_one);
		// The shared name, set by the fetch or by a previous save, takes priority. The profile's
		// name is used only while the shared name is null.
		if(GroupModifyFragmentActivity.groupNick != null){
			groupNick.setText(GroupModifyFragmentActivity.groupNick);
		} else if(groupInfo != null){
			groupNick.setText(groupInfo.getNickname());
		}
		
		titleBarLeftImageButton = (ImageButton)view.findViewById(R.id.title_bar_leftImageButton);
		titleBarCenterTextview.setText("修改群组昵称");
		titleBarRightTextview.setText("保存");
		titleBarLeftImageButton.setOnClickListener(this);
		titleBarRightTextview.setOnClickListener(this);
		// The watcher is attached after setText, so pre-filling a long name does not raise the
		// toast; only the user's own edits do.
		groupNick.addTextChangedListener(textWatcher);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_leftImageButton:
			mFragmentCreator.onClickBack();
			break;
		case R.id.title_bar_rightTextview:
			// The comparison is with the profile's name. Saving it unchanged only shows a message
			// dialog.
			if(groupNick.getText().toString().equals(groupInfo.getNickname())){
				ProgressDialogHelper.show("群组名称未修改", mContext);
			} else {
                final String groupNickContent = groupNick.getText().toString();
                // An empty name is ignored, with no request and no message.
                if(!StringUtil.isEmpty(groupNickContent)){
                	ProgressDialogHelper.show("", mContext);
                	MainApplication.getExecutorService().submit(new Runnable() {
                		
						@Override
						public void run() {
							try {
								groupMediator.modifyGroupInfo(userMediator.getCurrentUser().getUid(), groupInfo.getGroupID(),groupNickContent,
										groupInfo.getIntroduce(), groupInfo.getAddress(),
										groupInfo.getLat(), groupInfo.getLng(), 0);
								// Read by GroupModifyMsgMainFirst.onResume, and by onCreateView
								// the next time this screen opens; set before the overview
								// returns.
								GroupModifyFragmentActivity.groupNick = groupNickContent;
								mHandler.sendEmptyMessage(1);
							} catch (MCException e) {
								e.printStackTrace();
								mHandler.sendMessage(mHandler.obtainMessage(0,  e.getMessage()));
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
	
	
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The toast only warns, and it repeats on every edit while the name is over the limit.
			// Typing a 10th and then an 11th character shows it twice, and the text is not cut.
			if(s.length()>9){
				ToastUtil.showToast(R.string.group_create_name_tips, mContext);
			}
		}
		
	};
	
	     
}
