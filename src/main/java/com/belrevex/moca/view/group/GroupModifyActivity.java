/*
 * Lets the user edit a group's name, introduction and location, then submits the changes on a
 * background thread. The current values come from a GroupProfileInfo extra. Each field is edited
 * in its own child screen started for a result, and onActivityResult writes the returned value
 * back into the matching TextView, and for location also into grouplc, lat and lng. The confirm
 * button validates the name and summary, shows a progress dialog and calls editGroupProfile off
 * the main thread. mHandler then dismisses the dialog and either toasts the error or returns
 * RESULT_OK and finishes.
 */
package com.belrevex.moca.view.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.group.GroupInfo;
import com.belrevex.moca.model.group.GroupProfileInfo;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.InputValidator;
import com.belrevex.moca.view.base.AbstractActivity;

/**
 * 修改群信息
 */
public class GroupModifyActivity extends AbstractActivity implements View.OnClickListener{

    private Context mContext = this;
	private TextView rigTextView;
	private TextView groupLocation;
	private TextView groupSummary;
	private TextView groupName;
	private String grouplc;
	/**
	 * Coordinates sent with the edit. They start from the group's stored values and are replaced
	 * by whatever the location picker returns, or 0.0 when it omits them.
	 */
	private Double lat;
	private Double lng;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell which
	 * child screen answered.
	 */
	private static final int REQUEST_LOCATION = 1;
	private static final int REQUEST_DETAIL = 2;
	private static final int REQUEST_NAME = 3;
	/**
	 * Message.what values that the submit thread posts to mHandler.
	 */
	private static final int GROUP_ERROR = 0;
	private static final int GROUP_SUCCESS = 1;
	private GroupInfo  groupInfo;
	private UserMediator userMediator; 
	private GroupFacade groupMediator;
	
	/**
	 * Runs on the thread that created the activity, so the dialog, toast and finish happen there
	 * rather than on the submit thread. On error, msg.obj holds the exception message as a String.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GROUP_ERROR:
				ToastUtil.showToast((String)msg.obj, GroupModifyActivity.this);
				ProgressDialogHelper.dismiss();
				break;
			case GROUP_SUCCESS:
				ProgressDialogHelper.dismiss();
				ToastUtil.showToast("提交成功", GroupModifyActivity.this);
				setResult(RESULT_OK);
				GroupModifyActivity.this.finish();
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.group_context);
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		groupMediator = (GroupFacade) mediatorManager.getMediator("GroupMediator");
		initView();
	}
	
	private void initView(){
	    groupName = (TextView) findViewById(R.id.group_context_name);
	    groupLocation = (TextView) findViewById(R.id.group_context_address); 
	    groupSummary = (TextView) findViewById(R.id.group_context_detail);
	    
	    rigTextView = (TextView) findViewById(R.id.title_bar_rightTextview);
	    rigTextView.setText("确认");
	    rigTextView.setOnClickListener(this);
	    // Without a groupProfileInfo extra, or with no GroupInfo inside it, the fields stay blank
	    // and groupInfo stays null.
	    if(null != getIntent()){
	        	GroupProfileInfo temp;
	        	temp = (GroupProfileInfo) getIntent().getSerializableExtra("groupProfileInfo");
	        	if(null != temp){
	        	groupInfo = temp.getGroupInfo();
	        	if(null != groupInfo){
	        		groupName.setText(groupInfo.getNickname());
	        		groupSummary.setText(groupInfo.getIntroduce());
	        		groupLocation.setText(groupInfo.getAddress());
	        		grouplc = groupInfo.getAddress();
		        	// Seeds the coordinates so that a submit made without visiting the picker
		        	// resends the stored location.
		        	lat = Double.valueOf(groupInfo.getLat());
		        	lng = Double.valueOf(groupInfo.getLng());
	        	}
	        	
	        	}
	}
	}
	
	public void onEntryNameActivity(View v) {
		Intent i = new Intent(mContext, GroupModifyName.class);
		// The child screen starts from the text currently shown, not from the stored group data.
		i.putExtra("strgroupname", groupName.getText().toString());
		startActivityForResult(i, REQUEST_NAME);
	}
	
	public void onEntryAddressActivity(View v) {
		Intent i = new Intent(mContext, PickLocationActivity.class).putExtra(
				"FROM", PickLocationActivity.FROM_GROUP);
		startActivityForResult(i, REQUEST_LOCATION);
	}
	
	// 群组介绍
	public void onEntryPushToggleActivity(View v) {
		Intent i = new Intent(mContext, GroupModifyDetail.class);
		i.putExtra("strgroupdetail", groupSummary.getText().toString());
		startActivityForResult(i, REQUEST_DETAIL);
	}
	
	public void onClickBack(View v) {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// lat and lng are overwritten on any OK result, but the address text only when it is
		// non-empty, so an empty address keeps the old label with the new coordinates.
		if (REQUEST_LOCATION == requestCode && RESULT_OK == resultCode) {
			String address = data.getStringExtra("address");
			lat = data.getDoubleExtra("lat", 0.00);
			lng = data.getDoubleExtra("lng", 0.00);
			if (StringUtil.isNotEmpty(address)) {
				grouplc = address;
				groupLocation.setText(grouplc);
			} 
		}
		
		if(REQUEST_DETAIL == requestCode && RESULT_OK == resultCode){
			 String strdetail = data.getStringExtra("detail");
			 // A missing extra falls back to a fixed placeholder text rather than clearing the
			 // field.
			 if(null == strdetail){
				 strdetail = "这家伙很懒";
			 }
			 groupSummary.setText(strdetail);
		}
		
		if (REQUEST_NAME == requestCode && RESULT_OK == resultCode) {
			 String strname = data.getStringExtra("name");
			 // Same placeholder fallback as the introduction.
			 if(null == strname){
				 strname = "这家伙很懒";
			 }
			 groupName.setText(strname);
		}
	}
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_rightTextview:
			// Nothing is sent and no dialog is shown unless both the name and the summary pass
			// validation.
			if(InputValidator.validateName(mContext, groupName.getText().toString())
					&& InputValidator.validateSummary(mContext, groupSummary.getText().toString())
					){
				ProgressDialogHelper.show("正在申请请稍后", GroupModifyActivity.this);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The mediators are fetched again from the MediatorManager singleton
							// inside the worker before use.
							mediatorManager = MediatorManager.getInstance();
							userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
							groupMediator = (GroupFacade) mediatorManager.getMediator("GroupMediator");
							// Sends the text currently shown in the three fields, the coordinates
							// converted with String.valueOf (31.2 becomes "31.2") and a trailing
							// 0.
							groupMediator.editGroupProfile(userMediator.getCurrentUser().getUid(), groupInfo.getGroupID(), groupName.getText().toString(),
									groupSummary.getText().toString(), groupLocation.getText().toString(), String.valueOf(lat), String.valueOf(lng),0);
							Message msg = mHandler.obtainMessage();
							msg.what = GROUP_SUCCESS;
							mHandler.sendMessage(msg);
						} catch (MCException e) {
							e.printStackTrace();
							// Only MCException is caught here, and its message text travels in
							// msg.obj to the toast.
							mHandler.sendMessage(mHandler.obtainMessage(GROUP_ERROR, e.getMessage()));
						}
					}
				}).start();
			}
			break;
		}
	}
}
