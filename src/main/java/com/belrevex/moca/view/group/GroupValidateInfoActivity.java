/*
 * Collects an optional message and sends a request to join a group. The group id and the joined
 * and allowed group counts come from the starting intent; the title bar's left button cancels and
 * its right button calls onSend. onSend checks the message length, hides the keyboard and runs
 * SendApplyJoinGroupRunnable on the executor, which reports through mHandler with arg1 set to 0
 * for success or to the error code. Success shows a toast and finishes; failure shows the error
 * and keeps the screen open.
 */
package com.belrevex.moca.view.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.view.base.RunwayAbstractActivity;
import com.belrevex.moca.view.common.MyTipsDialog;

public class GroupValidateInfoActivity extends RunwayAbstractActivity {
	public static final String GROUP_ID = "GROUP_ID";

	public static final String JOINED_GROUP_NUM = "JOINED_GROUP_NUM";

	public static final String JOINED_GROUP_TOTAL_NUM = "JOINED_GROUP_TOTAL_NUM";

	private static final int SEND_VALIDATE_INFO = 1;

	// 上下文
	private Context context = this;

	private GroupFacade groupMediator;

	private EditText infoEditText;

	private String info;

	private int joinedGruopNum;

	private int joinedGruopTotalNum;

	private TextView groupNumTextView;

	private String groupId;

	private InputMethodManager imm;

	private TextView sendTextview;

	@Override
	public int getTitleStyle() {
		// Title bar with a cancel button on the left, a verification info title and a send button
		// on the right; the two buttons are routed to onBack and onSend below.
		titleManager.setTitleBar(1, "取消", "验证信息", 1, "发送");
		return 1;
	}

	@Override
	public void onLeftClick() {
		super.onLeftClick();
		onBack(mView);
	}

	@Override
	public void onRightClick() {
		super.onRightClick();
		onSend(mView);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void onClickEvent(View v) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initMediator();
		initData();
		initView();
		// Toggles the soft keyboard as the screen opens; hideInputMthod closes it again when
		// leaving.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
		}
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		groupId = intent.getStringExtra(GROUP_ID);
		joinedGruopNum = intent.getIntExtra(JOINED_GROUP_NUM, 0);
		// Defaults are 0 joined groups and a limit of 6 when the caller leaves the counts out.
		joinedGruopTotalNum = intent.getIntExtra(JOINED_GROUP_TOTAL_NUM, 6);
	}

	@Override
	public void initMediator() {
		groupMediator = (GroupFacade) mediatorManager.getMediator("GroupMediator");
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
	}

	@Override
	public void initView() {
		mView = (ViewGroup) View.inflate(context, R.layout.group_validate_info_activity, null);
		infoEditText = (EditText) findViewById(R.id.validate_info_editText);
		groupNumTextView = (TextView) findViewById(R.id.group_num_textview);
		sendTextview = (TextView) findViewById(R.id.send_textview);
		// The format string receives the limit first and the joined count second, e.g. limit 6 and
		// 4 joined.
		groupNumTextView.setText(String.format(getString(R.string.group_joined_info),
				joinedGruopTotalNum, joinedGruopNum));
		// Sending is disabled only when the joined count exceeds the limit; e.g. 6 of 6 still
		// allows sending while 7 of 6 does not.
		if (joinedGruopNum > joinedGruopTotalNum) {
			sendTextview.setEnabled(false);
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProgressDialogHelper.dismiss();
			// arg1 of 0 means success; any other value is the error code taken from MCException.
			if (msg.arg1 == 0) {
				switch (msg.what) {
					case SEND_VALIDATE_INFO:
						ToastUtil.showToast("您的入群组申请已发送成功", context);
						finish();
						break;
				}
			} else {
				ToastUtil.showErrorToast(msg.arg1, context);
			}
		};
	};

	public void onBack(View v) {
		hideInputMthod();
		finish();
	}

	public void onSend(View v) {
		info = infoEditText.getEditableText().toString();
		// Empty text passes the check and is sent as is; 50 characters go through, while 51 show
		// the tip and nothing is sent.
		if (!TextUtils.isEmpty(info)) {
			if (info.length() > 50) {
				MyTipsDialog.showGroupValidateDialog(context, "验证信息不能超过50字哟~");
				return;
			}
		}
		hideInputMthod();
		sendValidateInfo();
	}

	private void sendValidateInfo() {
		ProgressDialogHelper.show(getString(R.string.common_wait), context);
		MainApplication.getExecutor().submit(new SendApplyJoinGroupRunnable());
	}

	private class SendApplyJoinGroupRunnable implements Runnable {

		@Override
		public void run() {
			Message msg = mHandler.obtainMessage();
			msg.what = SEND_VALIDATE_INFO;
			try {
				// info is read by this background task after onSend stored it; the last argument
				// is always an empty string.
				groupMediator.applyJoinGroup(userMediator.getCurrentUserId(), groupId, info, "");
				msg.arg1 = 0;
			} catch (MCException e) {
				e.printStackTrace();
				msg.arg1 = e.getCode();
			}
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the keyboard before the window goes away.
		hideInputMthod();
		super.onDestroy();
	}

	private void hideInputMthod() {
		View focusView = getCurrentFocus();
		// Hiding needs an input manager, an active input method and a focused view whose window
		// token names the window; otherwise nothing happens.
		if (imm != null && imm.isActive() && focusView != null) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
	}

}
