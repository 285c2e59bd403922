/*
 * Lets the user create a group, or edit an existing one, with a name, a summary and a picked
 * location. The KEY_FROM extra selects the mode: create only sets the labels, while edit also
 * fills the form from a GroupProfileInfo extra. The location comes back from PickLocationActivity
 * through onActivityResult. On submit the input is validated and the create or edit call runs on a
 * new thread. mHandler then reports back: success sets RESULT_OK, broadcasts ACTION_CREATE_GROUP
 * and closes the screen, and failure shows the exception message.
 */
package com.belrevex.moca.view.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.group.GroupInfo;
import com.belrevex.moca.model.group.GroupProfileInfo;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.InputValidator;
import com.belrevex.moca.view.base.NoRunwayAbstractActivity;

public class GroupCreateActivity extends NoRunwayAbstractActivity {

	public static final String KEY_FROM="FROM";
	public static final int FROM_CREATE=0;
	public static final int FROM_EDIT=1;
	public static final String ACTION_CREATE_GROUP = "com.belrevex.moca.ACTION_CREATE_GROUP";
	private static final int GROUP_ERROR = 0;
	private static final int GROUP_SUCCESS = 1;
	/**
	 * Address, lat and lng are set together, either from the edited group or from a picked
	 * location. A non-empty groupLocation at submit therefore means both coordinates have been
	 * assigned.
	 */
	private String groupLocation;
	private Double lat;
	private Double lng;
	private EditText groupNameEditText;
	private EditText groupSummaryEditText;
	private TextView groupLocationTextView;
	private UserMediator userMediator;
	private GroupFacade groupMediator;
	private Context mContext = this;
	private int from;
	/**
	 * Set only in edit mode; its presence enables the unchanged-data check at submit and supplies
	 * the group id for editGroup.
	 */
	private GroupInfo groupInfo;
	private static final int REQUEST_LOCATION = 1;
	private Handler mHandler = new Handler() {
		// The worker threads post here, and the dialog, toast, result, broadcast and finish are
		// all done in this handler.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GROUP_SUCCESS:
				ProgressDialogHelper.dismiss();
				ToastUtil.showToast("提交成功",GroupCreateActivity.this);
				setResult(RESULT_OK);
				sendBroadcast(new Intent(ACTION_CREATE_GROUP));
				finish();
				break;
			case GROUP_ERROR:
				// obj holds the MCException message set by the worker.
				ToastUtil.showToast((String) msg.obj, GroupCreateActivity.this);
				ProgressDialogHelper.dismiss();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_create_activity);
		userMediator=(UserMediator) mediatorManager.getMediator("UserMediator");
		groupMediator=(GroupFacade) mediatorManager.getMediator("GroupMediator");
		initView();
	}

	private void initView() {
		TextView title=(TextView) findViewById(R.id.title_bar_centerTextview);
		TextView tips=(TextView) findViewById(R.id.tips_textview);
		Button button=(Button) findViewById(R.id.submit_button);
		groupNameEditText=(EditText) findViewById(R.id.name_edittext);
		groupSummaryEditText=(EditText) findViewById(R.id.summary_edittext);
		groupLocationTextView=(TextView) findViewById(R.id.location_textview);
		// Without the extra the screen runs in create mode; any value other than FROM_CREATE or
		// FROM_EDIT leaves the labels as the layout defines them.
		from = getIntent().getIntExtra(KEY_FROM,FROM_CREATE);
		if(from==FROM_CREATE){
			title.setText(getResources().getString(R.string.group_create));
			tips.setText(getResources().getString(R.string.group_create_tips));
			button.setText(getResources().getString(R.string.group_create_issue));
		}else if(from==FROM_EDIT){
			title.setText(getResources().getString(R.string.group_edit));
			tips.setText(getResources().getString(R.string.group_edit_tips));
			button.setText(getResources().getString(R.string.group_edit_confirm));
			if(getIntent()!=null){
				GroupProfileInfo profileInfo=(GroupProfileInfo) getIntent().getSerializableExtra("groupProfileInfo");
				if(profileInfo!=null){
					groupInfo=profileInfo.getGroupInfo();
					if(groupInfo!=null){
						groupNameEditText.setText(groupInfo.getNickname());
						groupSummaryEditText.setText(groupInfo.getIntroduce());
						groupLocationTextView.setText(groupInfo.getAddress());
						groupLocation=groupInfo.getAddress();
						// The coordinates are kept with the address, so an edit that doesn't pick
						// a new location still sends them.
						lat=Double.valueOf(groupInfo.getLat());
						lng=Double.valueOf(groupInfo.getLng());
					}
				}
			}
		}
	}

	public void onClickGroupAvatarUpload(View view) {
		// Avatar upload is not implemented.
	}

	public void onClickPickLocation(View view) {
		Intent i = new Intent(mContext, PickLocationActivity.class);
		i.putExtra("FROM", PickLocationActivity.FROM_GROUP);
		startActivityForResult(i, REQUEST_LOCATION);
	}

	public void onClickGroupCreate(View view) {
		final String groupName = groupNameEditText.getText().toString();
		final String groupSummary = groupSummaryEditText.getText().toString();
		// Name is checked before summary, and && stops at the first check that fails.
		if (InputValidator.checkGroupName(mContext, groupName)
				&& InputValidator.checkGroupSummary(mContext, groupSummary)) {
			if (StringUtil.isEmpty(groupLocation)) {
				ToastUtil.showToast(R.string.group_create_location_tips, mContext);
			} else {
				// Applies only in edit mode: if name, summary and address all match the stored
				// group, nothing is sent. The coordinates are not part of this check.
				if(groupInfo!=null && groupName.equals(groupInfo.getNickname()) && groupSummary.equals(groupInfo.getIntroduce()) && groupInfo.getAddress().equals(groupLocation)){
					ToastUtil.showToast("群组资料未修改", GroupCreateActivity.this);
				}else{
					// The dialog stays until mHandler receives GROUP_SUCCESS or GROUP_ERROR.
					ProgressDialogHelper.show("正在申请请稍后", this);
					if(from == FROM_CREATE){
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									// createGroup takes the coordinates as Double, while editGroup
									// below takes them as strings; the last argument is 0 in both
									// calls.
									groupMediator.createGroup(userMediator.getCurrentUser().getUid(),
											groupName, groupSummary, groupLocation,
											lat, lng, 0);
									Message message = mHandler.obtainMessage();
									message.what = GROUP_SUCCESS;
									mHandler.sendMessage(message);
								} catch (MCException e) {
									e.printStackTrace();
									mHandler.sendMessage(mHandler.obtainMessage(GROUP_ERROR, e.getMessage()));
								}

							}
						}).start();
					}else if(from == FROM_EDIT){
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									groupMediator.editGroup(userMediator.getCurrentUser().getUid(),groupInfo.getGroupID(),
											groupName, groupSummary, groupLocation,
											String.valueOf(lat), String.valueOf(lng), 0);
									Message message = mHandler.obtainMessage();
									message.what = GROUP_SUCCESS;
									mHandler.sendMessage(message);
								} catch (MCException e) {
									e.printStackTrace();
									mHandler.sendMessage(mHandler.obtainMessage(GROUP_ERROR, e.getMessage()));
								}

							}
						}).start();
					}
				}
			}
		}
	}

	public void onClickBack(View view) {
		this.finish();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_LOCATION:
			if (resultCode == RESULT_OK) {
				// Missing coordinates default to 0 and are stored even when the address is empty;
				// in that case the shown address stays as it was.
				String address = data.getStringExtra("address");
				lat = data.getDoubleExtra("lat", 0);
				lng = data.getDoubleExtra("lng", 0);
				if(StringUtil.isNotEmpty(address)){
					groupLocation = address;
					groupLocationTextView.setText(address);
				}
			}
			break;
		}
	}

}
