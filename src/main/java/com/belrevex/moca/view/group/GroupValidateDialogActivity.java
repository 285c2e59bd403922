/*
 * Lets the user pick a group's join policy and saves it on the server. Each of the three choice
 * clicks records type and sends the same digit as a string through setJoinPolicy on the executor;
 * mHandler then returns type to the caller with RESULT_OK and finishes, or shows the error toast
 * and stays open.
 */
package com.belrevex.moca.view.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.view.base.AbstractActivity;

public class GroupValidateDialogActivity extends AbstractActivity {
	public static final String GROUP_VALIDATE_ID = "GROUP_VALIDATE_ID";
	private static final int GROUP_VALIDATE_ERROR = 0x2;
	private static final int GROUP_VALIDATE_SUCCESS = 0x1;
	private GroupFacade groupMediator;
	private String groupID;
	/**
	 * Policy code returned to the caller: 0 needs verification, 1 anyone may join, 2 nobody may
	 * join; set before each request and read when its result arrives.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_validate_dialog_activity);
		groupMediator = (GroupFacade) mediatorManager.getMediator("GroupMediator");
		Intent intent = getIntent();
		if (intent != null) {
			groupID = intent.getStringExtra(GROUP_VALIDATE_ID);
		}
	}

	public void OnGroupPutInClick(View v) {
		type = 1;
		validate("1");
	}

	public void NoOnGroupPutInClick(View v) {
		type = 2;
		validate("2");
	}

	public void OnGroupNeedValidateClick(View v) {
		type = 0;
		validate("0");
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismiss();
			switch (msg.what) {
				case GROUP_VALIDATE_SUCCESS:
					ToastUtil.showToast("设置成功", GroupValidateDialogActivity.this);
					Intent intent = new Intent(GroupValidateDialogActivity.this, GroupSettingActivity.class);
					intent.putExtra("type", type);
					// GroupSettingActivity reads type from this result under its request code
					// 0x0b.
					setResult(RESULT_OK, intent);
					finish();
					break;
				// On failure the dialog stays open so another choice can be tried.
				case GROUP_VALIDATE_ERROR:
					ToastUtil.showErrorToast((Integer) msg.obj, GroupValidateDialogActivity.this);
					break;
				default:
					break;
			}
		}

		;
	};

	private void validate(final String validate) {
		ProgressDialogHelper.show(getResources().getString(R.string.common_wait), GroupValidateDialogActivity.this);
		MainApplication.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				try {
					groupMediator.setJoinPolicy(userMediator.getCurrentUserId(), groupID, validate);
					msg.what = GROUP_VALIDATE_SUCCESS;
				} catch (MCException e) {
					e.printStackTrace();
					msg.what = GROUP_VALIDATE_ERROR;
					msg.obj = e.getCode();
				}
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Finishing without setResult gives the caller RESULT_CANCELED, so its policy text stays as it
	 * was.
	 */
	public void OnGroupCancelClick(View v) {
		finish();
	}

	public void onGroupViewClick(View v) {
		finish();
	}
}
