/*
 * Group settings screen built from a GroupProfileInfo passed in the arguments. It shows rows
 * according to the member's role, a switch for receiving group messages, and a quit or dismiss
 * button. Server calls run on the application executor and report back through mHandler by message
 * code. The handler closes the progress dialog, shows a toast, and after a quit or dismiss clears
 * the chat history, broadcasts, opens MainActivity and finishes the host. onCreate reads the data,
 * onCreateView builds the views from it, and onResume rereads the current user and resets the
 * switch.
 */
package com.belrevex.moca.view.group.groupprofile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.group.GroupMemberManageActivity;
import com.belrevex.moca.view.group.GroupProfileActivity;
import com.belrevex.moca.view.group.GroupReportDialogActivity;
import com.belrevex.moca.view.group.GroupValidateDialogActivity;
import com.belrevex.moca.view.group.modifyinformation.GroupModifyFragmentActivity;
import com.belrevex.moca.view.groupactivities.GroupActivityFriendActivity;

import java.util.ArrayList;
import java.util.List;

public class GroupSettingFragment extends GroupProfileFragment implements
		View.OnClickListener {
	/**
	 * Role codes compared with groupProfileInfo.getRole() in selectView and onClick.
	 */
	public static final int GROUP_SETTING_MEMBER = 0;
	public static final int GROUP_SETTING_MANAGER = 1;
	public static final int GROUP_SETTING_MASTER = 2;
	/**
	 * Broadcast by the handler after a quit succeeds; the next action is broadcast after a dismiss
	 * succeeds.
	 */
	public static final String ACTION_QUITE_GROUP = "com.belrevex.moca.ACTION_QUITE_GROUP";
	public static final String ACTION_DISMISS_GROUP = "com.belrevex.moca.ACTION_DISMISS_GROUP";

	/**
	 * mHandler message codes; for OPRATION_GROUP_ERROR, obj carries the MCException code.
	 */
	private static final int QUITE_GROUP_SUCCESS = 1;
	private static final int DISMISS_GROUP_SUCCESS = 2;
	private static final int NOTICE_GROUP_SUCCESS = 3;
	private static final int OPRATION_GROUP_ERROR = 4;

	private String groupID;
	private String groupHxId;

	private RelativeLayout modifyDataRelativeLayout;
	private RelativeLayout reportRelativeLayout;
	private RelativeLayout validateRelativeLayout;
	RelativeLayout group_detail_rela, title_bar;
	RelativeLayout accept_gn_dynamic;
	private TextView validateTextView;
	private Button oprationImageButton;
	private GroupProfileInfo groupProfileInfo;

	private boolean isReceiveState; // 记录是否接受群消息 true 接受 false 不接受
	public static final String GROUP_SETTING_KEY = "GROUP_SETTING_KEY";

	/**
	 * Hides the base class field of the same name; initMediator fills this one, and the handler
	 * uses it to delete chat history.
	 */
	private ChatMediator chatMediator;

	private User user;

	private ToggleButton toggleButton;

	/**
	 * Request code for validateGroup; onActivityResult accepts only a requestCode equal to this
	 * plus 65536, so 65547 for 11.
	 */
	private int request = 11;

	/**
	 * Join-validation mode shown in the validate row: 0 needs identity verification, 1 lets anyone
	 * join, 2 lets no one join.
	 */
	private int ischeck;

	public static final int MESSAGE_REQUEST_NOTIFY = 5;

	private int msgState;// 记录群消息类型

	/**
	 * Handles results posted by the executor tasks; every message first closes the progress dialog
	 * opened before the task was submitted.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismiss();
			switch (msg.what) {
			case QUITE_GROUP_SUCCESS:
				ToastUtil.showToast("退出群组成功", mContext);
				// 清空对应聊天记录表
				chatMediator.deleteChatHistory(userMediator.getCurrentUserId(),
						groupID, true);
				// 发送广播
				mContext.sendBroadcast(new Intent(ACTION_QUITE_GROUP));

				Intent i = new Intent(mContext, MainActivity.class);
				i.putExtra("group", "groupover");

				// Opens MainActivity with group set to groupover, then closes the host activity.
				startActivity(i);

				finish();
				break;
			case DISMISS_GROUP_SUCCESS:
				// 清空对应聊天记录表
				chatMediator.deleteChatHistory(userMediator.getCurrentUserId(),
						groupID, true);
				ToastUtil.showToast("解散群组成功", mContext);
				// 发送广播
				mContext.sendBroadcast(new Intent(ACTION_DISMISS_GROUP));
				Intent i2 = new Intent(mContext, MainActivity.class);
				i2.putExtra("group", "groupover");
				startActivity(i2);
				finish();
				break;
			case NOTICE_GROUP_SUCCESS:
				// obj is the Integer msgType passed to noticeGroup: 1 means messages were turned
				// on, anything else off.
				msgState = (Integer) msg.obj;
				if (msgState == 1) {
					ToastUtil.showToast("群组消息开启成功", mContext);
				} else {
					ToastUtil.showToast("群组消息关闭成功", mContext);
				}

				break;
			case OPRATION_GROUP_ERROR:
				// obj holds the MCException code captured in the worker.
				ToastUtil.showErrorToast((Integer) msg.obj, mContext);
				break;
			default:
				break;
			}
		};

	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Closed again in onResume; mContext is already set here because onCreate runs before
		// onCreateView.
		ProgressDialogHelper.show(getString(R.string.common_wait), mContext);
		View view = inflater.inflate(R.layout.group_setting_activity,
				container, false);
		initView(view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first because it sets mediatorManager and mContext, which
		// initMediator and later steps use.
		super.onCreate(savedInstanceState);
		initMediator();
		initData();
	}

	protected void finish() {
		getActivity().finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rereads the user on each resume so the switch follows the user's current global message
		// setting.
		user = userMediator.getCurrentUser();
		initToggle();

		ProgressDialogHelper.dismiss();
	}

	/**
	 * Without arguments or a GroupProfileInfo, groupProfileInfo, groupID and groupHxId stay null.
	 */
	private void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			groupProfileInfo = (GroupProfileInfo) bundle
					.getSerializable(GROUP_SETTING_KEY);
			if (groupProfileInfo != null) {
				groupID = groupProfileInfo.getGroupInfo().getGroupID();
				groupHxId = groupProfileInfo.getGroupInfo().getHxID();
			}
		}
	}

	/**
	 * Switch state example: with getMessage() equal to 1 and groupID absent from the user's block
	 * list, the switch is on; if groupID is listed, it is off. With any other getMessage() value
	 * it is off. A null block list counts as empty.
	 */
	private void initToggle() {
		if (user != null) {
			List<String> blockList = BlockNoticeGroupCache.getBlockList(user.getUid(), false);
			if (blockList == null) {
				blockList = new ArrayList<String>();
			}
			if (user.getMessage() == 1) {
				if (blockList.contains(groupID)) {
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

	/**
	 * Looks up the same mediators as the base class, which also fills the private chatMediator.
	 */
	private void initMediator() {
		groupMediator = (GroupFacade) mediatorManager
				.getMediator("GroupMediator");
		userMediator = (UserMediator) mediatorManager
				.getMediator("UserMediator");
		chatMediator = (ChatMediator) mediatorManager
				.getMediator("ChatMediator");
		user = userMediator.getCurrentUser();
	}

	private void initView(View view) {
		TextView centerTextView = (TextView) view
				.findViewById(R.id.title_bar_centerTextview);
		// The title bar holding this text is hidden below.
		centerTextView.setText("群组设置");

		view.findViewById(R.id.title_bar_leftImageButton).setOnClickListener(
				this);
		group_detail_rela = (RelativeLayout) view
				.findViewById(R.id.group_detail_rela);
		modifyDataRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.group_modify_data_rela);
		oprationImageButton = (Button) view.findViewById(R.id.group_opration);
		reportRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.group_report_rela);
		// This row is always hidden.
		accept_gn_dynamic = (RelativeLayout) view
				.findViewById(R.id.accept_gn_dynamic);
		// 屏蔽对方对我动态的回应
		accept_gn_dynamic.setVisibility(View.GONE);

		title_bar = (RelativeLayout) view.findViewById(R.id.title_bar);
		title_bar.setVisibility(View.GONE);
		validateRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.group_id_validate_rela);
		modifyDataRelativeLayout.setOnClickListener(this);
		reportRelativeLayout.setOnClickListener(this);
		validateRelativeLayout.setOnClickListener(this);
		oprationImageButton.setOnClickListener(this);
		group_detail_rela.setOnClickListener(this);
		view.findViewById(R.id.group_member_rela).setOnClickListener(this);
		view.findViewById(R.id.group_invite_rela).setOnClickListener(this);
		// Must come after the row fields above are assigned, since selectView sets their
		// visibility and label.
		selectView();
		// Looked up here so that initToggle in onResume, which runs after onCreateView, can use
		// it.
		toggleButton = (ToggleButton) view.findViewById(R.id.group_toggle);

		if (groupProfileInfo != null) {
			// Any value other than 0, 1 or 2 leaves the validate text as the layout has it.
			ischeck = groupProfileInfo.getGroupInfo().isCheck();
			validateTextView = (TextView) view.findViewById(R.id.text_validate);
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
	 * 进入群资料卡片
	 */
	public void onEntryGroupProfileActivity(View view) {
		Intent intent = new Intent(mContext, GroupProfileActivity.class);
		intent.putExtra("GROUP_UID", groupID);
		startActivity(intent);
	}

	/**
	 * Master: the modify and validate rows are shown, report is hidden, and the operation button
	 * is labelled dissolve but hidden. Manager: report and validate are shown. Member: only report
	 * is shown. An unknown role leaves the layout defaults.
	 */
	private void selectView() {

		if (groupProfileInfo != null) {
			switch (groupProfileInfo.getRole()) {
			case GROUP_SETTING_MASTER:
				modifyDataRelativeLayout.setVisibility(View.VISIBLE);
				oprationImageButton.setText(getResources().getString(
						R.string.group_dissolve));
				oprationImageButton.setVisibility(View.GONE);
				reportRelativeLayout.setVisibility(View.GONE);
				validateRelativeLayout.setVisibility(View.VISIBLE);
				break;
			case GROUP_SETTING_MANAGER:
				modifyDataRelativeLayout.setVisibility(View.GONE);
				oprationImageButton.setText(getResources().getString(
						R.string.group_quit));
				reportRelativeLayout.setVisibility(View.VISIBLE);
				validateRelativeLayout.setVisibility(View.VISIBLE);
				break;
			case GROUP_SETTING_MEMBER:
				modifyDataRelativeLayout.setVisibility(View.GONE);
				oprationImageButton.setText(getResources().getString(
						R.string.group_quit));
				reportRelativeLayout.setVisibility(View.VISIBLE);
				validateRelativeLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Sends msgType as "1" or "0" with the user id, group id and group HX id on a worker thread;
	 * the outcome reaches mHandler as NOTICE_GROUP_SUCCESS with msgType, or as
	 * OPRATION_GROUP_ERROR.
	 */
	private void noticeGroup(final int msgType) {
		ProgressDialogHelper.show(getResources()
				.getString(R.string.common_wait), mContext);
		MainApplication.getExecutorService().submit(new Runnable() {

			@Override
			public void run() {
				// The message is obtained on the worker thread, but sendMessage delivers it to the
				// thread that owns mHandler.
				Message msg = mHandler.obtainMessage();
				try {
					groupMediator.setGroupNotice(
							userMediator.getCurrentUserId(), groupID, groupHxId,
							String.valueOf(msgType));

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

	/**
	 * Opens the report dialog activity for this group id.
	 */
	private void reportGroup() {
		Intent intent = new Intent(mContext, GroupReportDialogActivity.class);
		intent.putExtra("GROUP_REPORT_ID", groupID);
		startActivity(intent);
	}

	/**
	 * 解散
	 */
	private void dismissGroup() {

		// Runs only after the user confirms in the dialog. The server call goes through
		// dismissGroup with the current user and group.
		MyTipsDialog.showGroupOpration(groupProfileInfo.getGroupInfo()
				.getNickname(), mContext, "解散群组", "你确定要解散群组",
				new MyTipsDialog.GroupOpration() {
					@Override
					public void sure() {
						ProgressDialogHelper.show(getResources().getString(
								R.string.common_wait), mContext);
						MainApplication.getExecutorService().submit(new Runnable() {

							@Override
							public void run() {
								Message msg = mHandler.obtainMessage();
								try {
									groupMediator.dismissGroup(
											userMediator.getCurrentUserId(),
											groupID);
									// No obj is set on success; the handler's dismiss case does
									// not read one.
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
				});
	}

	/**
	 * 退出
	 */
	private void quiteGroup() {
		// Runs only after confirmation; success is reported as quitting.
		MyTipsDialog.showGroupOpration(groupProfileInfo.getGroupInfo()
				.getNickname(), mContext, "退出群组", "你确定要退出群组",
				new MyTipsDialog.GroupOpration() {
					@Override
					public void sure() {
						ProgressDialogHelper.show(getResources().getString(
								R.string.common_wait), mContext);
						MainApplication.getExecutorService().submit(new Runnable() {
							@Override
							public void run() {
								Message msg = mHandler.obtainMessage();
								try {
									groupMediator.quitGroup(
											userMediator.getCurrentUserId(),
											groupID);
									// As with dismiss, success carries no obj.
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
				});
	}

	/**
	 * 身份验证
	 */
	private void validateGroup() {
		// The chosen mode returns through onActivityResult.
		Intent intent = new Intent(mContext, GroupValidateDialogActivity.class);
		intent.putExtra("GROUP_VALIDATE_ID", groupID);
		startActivityForResult(intent, request);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode - 65536 == request) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// Defaults to 1, anyone may join, when the result has no type extra.
				ischeck = data.getIntExtra("type", 1);
				if (ischeck == 1) {
					validateTextView.setText("允许任何人加入");
				} else if (ischeck == 0) {
					validateTextView.setText("需要身份验证");
				} else if (ischeck == 2) {
					validateTextView.setText("不允许任何人加入");
				}

				// Sets the host's result to OK with the new mode under type, so whoever started
				// the host can see the change.
				Intent intent = new Intent(mContext, GroupProfileActivity.class);
				intent.putExtra("type", ischeck);
				((Activity) mContext).setResult(Activity.RESULT_OK, intent);
			}
		}
		// Passed on for every request code, including the validate result already handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 修改资料
	 */
	private void modifyGroup() {
		// Passes the whole profile so the editor starts from the current data.
		Intent intent = new Intent(mContext, GroupModifyFragmentActivity.class);
		intent.putExtra("FROM", GroupModifyFragmentActivity.FROM_EDIT);
		intent.putExtra("groupProfileInfo", groupProfileInfo);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks from the title-bar back button and the rows registered in initView;
		// the back button's id has no case, so it does nothing.
		switch (v.getId()) {
		case R.id.group_detail_rela:
			onEntryGroupProfileActivity(v);

			break;
		case R.id.group_member_rela: {
			Intent intent = new Intent(mContext,
					GroupMemberManageActivity.class);
			// Passes the role so the member manager can decide what this user may do.
			intent.putExtra("GROUP_ROLE_KEY", groupProfileInfo.getRole());
			intent.putExtra("GROUP_ID_KEY", groupID);
			startActivity(intent);
		}
			break;
		case R.id.group_invite_rela: {
			//普通成员在不允许任何人加入时不能邀请好友
			if (groupProfileInfo.getRole() == GROUP_SETTING_MEMBER
					&& ischeck == 2) {
				ToastUtil.showToast("不允许任何人加入", mContext);
			} else {
				Intent intent = new Intent(mContext,
						GroupActivityFriendActivity.class);
				intent.putExtra("group_or_activity", GroupActivityFriendActivity.TYPE_GROUP);
				intent.putExtra("group_id", groupID);
				startActivity(intent);
			}
		}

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

			// The master dismisses the group; a manager or member quits it. Both ask for
			// confirmation first.
			switch (groupProfileInfo.getRole()) {
			case GROUP_SETTING_MASTER:
				dismissGroup();
				break;
			case GROUP_SETTING_MANAGER:
				quiteGroup();
				break;
			case GROUP_SETTING_MEMBER:
				quiteGroup();
				break;
			default:
				break;
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Runs only for changes made by the user, because initToggle detaches it while it sets the
	 * state. If getMessage() is 1, the new state (on → 1, off → 0) is stored and sent through
	 * noticeGroup. Otherwise a dialog asks the user to enable messages and the switch is forced
	 * back off.
	 */
	private CompoundButton.OnCheckedChangeListener cheChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (user != null) {
				if (user.getMessage() == 1) {
					int state = toggleButton.isChecked() ? 1 : 0;
					msgState = state;
					noticeGroup(msgState);
				} else {
					MyTipsDialog.showOpenMessageToggle(mContext);
					toggleButton.setChecked(false);
				}

			}

		}
	};
}
