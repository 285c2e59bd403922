/*
 * Shows the settings screen for one group, built from a GroupProfileInfo passed in the starting
 * intent, and adapts its rows and main button to the viewer's role. onCreate fetches the mediators
 * and current user, reads the group ids, then wires the views; onResume re-syncs the message
 * toggle from the user's global message flag and the cached block list. Server calls that change
 * message notice, quit or dissolve the group run on the shared executor and report back through
 * mHandler, which clears the progress dialog and acts on the result. The join-policy row opens
 * GroupValidateDialogActivity for a result and passes the chosen type on to this activity's own
 * caller.
 */
package com.belrevex.moca.view.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.cache.BlockNoticeGroupCache;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.group.GroupProfileInfo;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.base.AbstractActivity;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.group.modifyinformation.GroupModifyFragmentActivity;
import com.belrevex.moca.view.groupactivities.GroupActivityFriendActivity;

import java.util.ArrayList;
import java.util.List;

public class GroupSettingActivity extends AbstractActivity implements View.OnClickListener {
	/**
	 * Message codes sent from background tasks to mHandler; OPRATION_GROUP_ERROR carries the
	 * server error code in msg.obj.
	 */
	private static final int DISMISS_GROUP_SUCCESS = 0x2;
	private static final int QUITE_GROUP_SUCCESS = 0x1;
	private static final int NOTICE_GROUP_SUCCESS = 0x3;
	private static final int OPRATION_GROUP_ERROR = 0x4;
	public static final String GROUP_SETTING_KEY = "GROUP_SETTING_KEY";
	/**
	 * Role values compared with GroupProfileInfo.getRole() in selectView and onClick; any other
	 * value leaves the layout as inflated and makes the main button do nothing.
	 */
	public static final int GROUP_SETTING_MEMBER = 0;
	public static final int GROUP_SETTING_MANAGER = 1;
	public static final int GROUP_SETTING_MASTER = 2;

	/**
	 * Sent with sendBroadcast after a successful quit; ACTION_DISMISS_GROUP is sent the same way
	 * after a successful dissolve.
	 */
	public static final String ACTION_QUITE_GROUP = "com.belrevex.moca.ACTION_QUITE_GROUP";

	public static final String ACTION_DISMISS_GROUP = "com.belrevex.moca.ACTION_DISMISS_GROUP";

	private RelativeLayout reportRelativeLayout;

	private GroupProfileInfo groupProfileInfo;

	private Button oprationImageButton;

	private GroupFacade groupMediator;

	private UserMediator userMediator;

	private RelativeLayout modifyDataRelativeLayout;

	private RelativeLayout validateRelativeLayout;

	/**
	 * Join policy read from the group info: 0 needs identity verification, 1 lets anyone join, 2
	 * lets nobody join.
	 */
	private int ischeck;

	private String groupID;

	private TextView validateTextView;

	private ToggleButton toggleButton;

	private User user;

	/**
	 * Last message switch value, 1 for receive and 0 for blocked; written by the toggle listener
	 * and again from the result in mHandler.
	 */
	private int msgState;

	/**
	 * Whether this group's messages are received, derived in initToggle and pushed into the
	 * toggle.
	 */
	private boolean isReceiveState;

	private ChatMediator chatMediator;

	private String groupHxId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_setting_activity);
		// initMediator loads user before anything needs it, and initData must fill
		// groupProfileInfo before initView reads it; initView also looks up toggleButton, which
		// initToggle in onResume relies on.
		initMediator();
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-derived on every resume so the toggle reflects the current global switch and block
		// list each time the screen returns to the foreground.
		initToggle();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// Without this extra, groupID and groupHxId stay null and the role-dependent setup in
			// selectView and initView is skipped.
			groupProfileInfo = (GroupProfileInfo) intent.getSerializableExtra(GROUP_SETTING_KEY);
			if (groupProfileInfo != null) {
				groupID = groupProfileInfo.getGroupInfo().getGroupID();
				groupHxId = groupProfileInfo.getGroupInfo().getHxID();
			}
		}
	}

	/**
	 * Receive state is true only when the user's global message flag is 1 and groupID is not in
	 * the block list; e.g. flag 1 with the group listed gives false, and flag 0 gives false
	 * whatever the list holds. Nothing happens when there is no current user.
	 */
	private void initToggle() {
		if (user != null) {
			List<String> list = BlockNoticeGroupCache.getBlockList(user.getUid(), false);
			// A missing block list is treated as empty, so the group counts as not blocked.
			if (list == null) {
				list = new ArrayList<String>();
			}
			if (user.getMessage() == 1) {// 判断是否打开消息
				if (list.contains(groupID)) {
					// 此群组消息已屏蔽
					isReceiveState = false;
				} else {
					isReceiveState = true;
				}
			} else {
				isReceiveState = false;
			}
			// The state is set while no listener is attached, so this setChecked does not send a
			// request.
			toggleButton.setOnCheckedChangeListener(null);
			toggleButton.setChecked(isReceiveState);
			toggleButton.setOnCheckedChangeListener(cheChangeListener);
		}

	}

	private void initMediator() {
		groupMediator = (GroupFacade) mediatorManager.getMediator("GroupMediator");
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		chatMediator = (ChatMediator) mediatorManager.getMediator("ChatMediator");
		// user may be null; initToggle and the toggle listener then do nothing.
		user = userMediator.getCurrentUser();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_bar_centerTextview)).setText("群组设置");
		this.findViewById(R.id.title_bar_leftImageButton).setOnClickListener(this);
		modifyDataRelativeLayout = (RelativeLayout) findViewById(R.id.group_modify_data_rela);
		oprationImageButton = (Button) findViewById(R.id.group_opration);
		reportRelativeLayout = (RelativeLayout) findViewById(R.id.group_report_rela);
		validateRelativeLayout = (RelativeLayout) findViewById(R.id.group_id_validate_rela);
		modifyDataRelativeLayout.setOnClickListener(this);
		reportRelativeLayout.setOnClickListener(this);
		validateRelativeLayout.setOnClickListener(this);
		oprationImageButton.setOnClickListener(this);
		findViewById(R.id.group_member_rela).setOnClickListener(this);
		findViewById(R.id.group_invite_rela).setOnClickListener(this);
		// selectView needs the row and button fields assigned above, so it runs after the lookups.
		selectView();
		// 选择是否接受消息
		toggleButton = (ToggleButton) findViewById(R.id.group_toggle);

		if (groupProfileInfo != null) {
			ischeck = groupProfileInfo.getGroupInfo().isCheck();
			validateTextView = (TextView) findViewById(R.id.text_validate);
			// Any other value leaves the layout's default text in place.
			if (ischeck == 0) {
				validateTextView.setText("需要身份验证");
			} else if (ischeck == 1) {
				validateTextView.setText("允许任何人加入");
			} else if (ischeck == 2) {
				validateTextView.setText("不允许任何人加入");
			}
		}
	}

	/**
	 * Opens GroupProfileActivity for this group, passing groupID under GROUP_UID.
	 */
	public void onEntryGroupProfileActivity(View v) {
		Intent groupProfileIntent = new Intent(this,GroupProfileActivity.class);
		groupProfileIntent.putExtra("GROUP_UID", groupID);
		startActivity(groupProfileIntent);
	}
	/**
	 * Member: quit button, report shown, modify and join policy hidden. Manager: the same but join
	 * policy shown. Master: dissolve button, modify and join policy shown, report hidden. Unknown
	 * roles change nothing.
	 */
	private void selectView() {
		if (groupProfileInfo != null) {
			switch (groupProfileInfo.getRole()) {
				case GROUP_SETTING_MEMBER:
					modifyDataRelativeLayout.setVisibility(View.GONE);
					oprationImageButton.setText(getResources().getString(R.string.group_quit));
					reportRelativeLayout.setVisibility(View.VISIBLE);
					validateRelativeLayout.setVisibility(View.GONE);
					break;
				case GROUP_SETTING_MANAGER:
					modifyDataRelativeLayout.setVisibility(View.GONE);
					oprationImageButton.setText(getResources().getString(R.string.group_quit));
					reportRelativeLayout.setVisibility(View.VISIBLE);
					validateRelativeLayout.setVisibility(View.VISIBLE);
					break;
				case GROUP_SETTING_MASTER:
					modifyDataRelativeLayout.setVisibility(View.VISIBLE);
					oprationImageButton.setText(getResources().getString(R.string.group_dissolve));
					reportRelativeLayout.setVisibility(View.GONE);
					validateRelativeLayout.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Created as a field while the activity is built, so it is bound to the main thread and its
	 * messages run there, letting results from executor tasks update views; every message first
	 * dismisses the progress dialog shown before the request.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProgressDialogHelper.dismiss();
			switch (msg.what) {
				case QUITE_GROUP_SUCCESS:
					ToastUtil.showToast("退出群组成功", GroupSettingActivity.this);
					// Local chat history for the group is removed before leaving, then the
					// broadcast is sent, MainActivity is opened with group set to groupover and
					// this screen finishes; the dissolve case repeats these steps.
					chatMediator.deleteChatHistory(userMediator.getCurrentUserId(), groupID, true);
					sendBroadcast(new Intent(ACTION_QUITE_GROUP));
					Intent intentQuite = new Intent(GroupSettingActivity.this, MainActivity.class);
					intentQuite.putExtra("group", "groupover");
					startActivity(intentQuite);
					finish();
					break;
				case DISMISS_GROUP_SUCCESS:
					chatMediator.deleteChatHistory(userMediator.getCurrentUserId(), groupID, true);
					ToastUtil.showToast("解散群组成功", GroupSettingActivity.this);
					sendBroadcast(new Intent(ACTION_DISMISS_GROUP));
					Intent intentDissmiss = new Intent(GroupSettingActivity.this, MainActivity.class);
					intentDissmiss.putExtra("group", "groupover");
					startActivity(intentDissmiss);
					finish();
					break;
				case NOTICE_GROUP_SUCCESS:
					// obj is the boxed msgType from noticeGroup; 1 means receiving was turned on,
					// any other value that it was turned off.
					msgState = (Integer) msg.obj;
					if (msgState == 1) {
						ToastUtil.showToast("群组消息开启成功", GroupSettingActivity.this);
					} else {
						ToastUtil.showToast("群组消息关闭成功", GroupSettingActivity.this);
					}
					break;
				case OPRATION_GROUP_ERROR:
					// The error code from MCException is shown as a toast; the screen stays open
					// and the toggle keeps the state the user set.
					ToastUtil.showErrorToast((Integer) msg.obj, GroupSettingActivity.this);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 开启或屏蔽群组
	 */
	private void noticeGroup(final int msgType) {
		// msgType is sent as a string, "1" to receive or "0" to block; the outcome, success with
		// msgType or failure with the error code, comes back through mHandler.
		ProgressDialogHelper.show(getResources().getString(R.string.common_wait), GroupSettingActivity.this);
		MainApplication.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				try {
					groupMediator.setGroupNotice(userMediator.getCurrentUserId(), groupID, groupHxId, String.valueOf(msgType));
					msg.what = NOTICE_GROUP_SUCCESS;
					msg.obj = msgType;
				} catch (MCException e) {
					e.printStackTrace();
					msg.what = OPRATION_GROUP_ERROR;
					msg.obj = e.getCode();
				}
				mHandler.sendMessage(msg);
			}
		});
	}

	private void reportGroup() {
		Intent intent = new Intent(GroupSettingActivity.this, GroupReportDialogActivity.class);
		intent.putExtra("GROUP_REPORT_ID", groupID);
		startActivity(intent);
	}

	/**
	 * 解散群组
	 */
	private void dismissGroup() {
		// The request is issued only inside sure(), the confirm callback of the tips dialog shown
		// at the end of this method.
		MyTipsDialog.GroupOpration groupOpration = new MyTipsDialog.GroupOpration() {

			@Override
			public void sure() {
				ProgressDialogHelper.show(getResources().getString(R.string.common_wait), GroupSettingActivity.this);
				MainApplication.getExecutor().submit(new Runnable() {
					@Override
					public void run() {
						Message msg = mHandler.obtainMessage();
						try {
							// On success no obj is set, because mHandler only needs the what code
							// for this case.
							groupMediator.dismissGroup(userMediator.getCurrentUserId(), groupID);
							msg.what = DISMISS_GROUP_SUCCESS;
						} catch (MCException e) {
							e.printStackTrace();
							msg.what = OPRATION_GROUP_ERROR;
							msg.obj = e.getCode();
						}
						mHandler.sendMessage(msg);
					}
				});
			}
		};
		MyTipsDialog.showGroupOpration(groupProfileInfo.getGroupInfo().getNickname(), this, "解散群组", "你确定要解散群组", groupOpration);
	}

	/**
	 * 退群
	 */
	private void quiteGroup() {
		// Same confirm-then-run flow as dismissGroup, calling quitGroup instead.
		MyTipsDialog.GroupOpration groupOpration = new MyTipsDialog.GroupOpration() {

			@Override
			public void sure() {
				ProgressDialogHelper.show(getResources().getString(R.string.common_wait), GroupSettingActivity.this);
				MainApplication.getExecutor().submit(new Runnable() {
					@Override
					public void run() {
						Message msg = mHandler.obtainMessage();
						try {
							groupMediator.quitGroup(userMediator.getCurrentUserId(), groupID);
							msg.what = QUITE_GROUP_SUCCESS;
						} catch (MCException e) {
							e.printStackTrace();
							msg.what = OPRATION_GROUP_ERROR;
							msg.obj = e.getCode();
						}
						mHandler.sendMessage(msg);
					}
				});
			}
		};
		MyTipsDialog.showGroupOpration(groupProfileInfo.getGroupInfo().getNickname(), this, "退出群组", "你确定要退出群组", groupOpration);
	}

	private void validateGroup() {
		Intent intent = new Intent(GroupSettingActivity.this, GroupValidateDialogActivity.class);
		intent.putExtra(GroupValidateDialogActivity.GROUP_VALIDATE_ID, groupID);
		// Request code 0x0b ties the result to the check in onActivityResult.
		startActivityForResult(intent, 0x0b);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed result from the join-policy dialog is handled; a cancelled dialog
		// leaves the text unchanged.
		if (requestCode == 0x0b && resultCode == RESULT_OK) {
			if (data != null) {
				// A missing type defaults to 1, anyone may join; values other than 0, 1 or 2 leave
				// the text alone but are still forwarded below.
				int type = data.getIntExtra("type", 1);
				if (type == 1) {
					validateTextView.setText("允许任何人加入");
				} else if (type == 0) {
					validateTextView.setText("需要身份验证");
				} else if (type == 2) {
					validateTextView.setText("不允许任何人加入");
				}
				// The chosen type is stored as this activity's result so the screen that opened
				// this one receives it when this screen finishes; nothing finishes here.
				Intent intent = new Intent(GroupSettingActivity.this, GroupProfileActivity.class);
				intent.putExtra("type", type);
				setResult(RESULT_OK, intent);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void modifyGroup() {
		Intent intent = new Intent(this, GroupModifyFragmentActivity.class);
		intent.putExtra("FROM", GroupModifyFragmentActivity.FROM_EDIT);
		intent.putExtra("groupProfileInfo", groupProfileInfo);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_bar_leftImageButton:
				finish();
				break;
			case R.id.group_member_rela:
				Intent intent = new Intent(GroupSettingActivity.this, GroupMemberActivity.class);
				intent.putExtra("GROUP_ROLE_KEY", groupProfileInfo.getRole());
				intent.putExtra("GROUP_ID_KEY", groupID);
				startActivity(intent);
				break;
			case R.id.group_modify_data_rela:
				modifyGroup();
				break;
			case R.id.group_report_rela:
				reportGroup();
				break;
			case R.id.group_id_validate_rela:
				validateGroup();
				break;
			case R.id.group_opration:
				// Members and managers can only quit and only the master dissolves, matching the
				// button label chosen in selectView.
				switch (groupProfileInfo.getRole()) {
					case GROUP_SETTING_MEMBER:
						quiteGroup();
						break;
					case GROUP_SETTING_MANAGER:
						quiteGroup();
						break;
					case GROUP_SETTING_MASTER:
						dismissGroup();
						break;
					default:
						break;
				}
				break;
			case R.id.group_invite_rela:
				Intent inviteIntent = new Intent(GroupSettingActivity.this, GroupActivityFriendActivity.class);
				inviteIntent.putExtra("group_or_activity", GroupActivityFriendActivity.TYPE_GROUP);
				inviteIntent.putExtra("group_id",groupID);
				startActivity(inviteIntent);
				break;
			default:
				break;
		}
	}

	/**
	 * 点击返回
	 *
	 * @param v
	 */
	public void onClickBack(View v) {
		// Same effect as the title bar back button handled in onClick.
		finish();
	}

	/**
	 * Attached only after initToggle sets the initial state. When the global switch is 1, each
	 * change sends the new state, 1 when checked and 0 when not; otherwise the change is undone
	 * and a dialog asks the user to turn messages on, so no request is sent.
	 */
	private CompoundButton.OnCheckedChangeListener cheChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (user != null) {
				if (user.getMessage() == 1) {// 开启总开关
					msgState = toggleButton.isChecked() ? 1 : 0;
					noticeGroup(msgState);
				} else {
					toggleButton.setChecked(!toggleButton.isChecked());
					MyTipsDialog.showOpenMessageToggle(GroupSettingActivity.this);
				}
			}
		}
	};

}
