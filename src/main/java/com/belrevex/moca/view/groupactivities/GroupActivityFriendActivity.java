/*
 * Shows the current user's friends as a checkable list with a letter index column, and passes the
 * selected friends to one of three actions: invite them to a group or activity, share an activity
 * with them, or forward an image to them in chat. The launching intent picks the mode: KEY_TYPE,
 * read in initMediator, chooses between the invite and share buttons, and UI_SHOW_MSG_TYPE turns
 * the invite button into a confirm button for forwarding an image. Friends are fetched on a
 * background thread and handed to mHandler, which builds the adapter and the index letters. Each
 * send runs on MainApplication's executor and reports back through mHandler or inviteHandler, and
 * both dismiss the progress dialog before acting. selectedDataList is shared by the adapter's item
 * callback, the select-all box and getToUids, which joins the selected uids with commas.
 */
package com.belrevex.moca.view.groupactivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.FriendMediator;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.chat.ChatUserBean;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.base.RunwayAbstractActivity;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.setting.friends.MyGroupActivity;
import com.belrevex.moca.view.viewimage.ViewImagesLocalActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * 分享活动，和邀请代码统一
 *
 */
public class GroupActivityFriendActivity extends RunwayAbstractActivity
		implements View.OnClickListener {

	public static final String IMAGE_TRANSPORT_TYPE = "IMAGE_TRANSPORT_TYPE";

	/**
	 * Either value in UI_SHOW_MSG_TYPE relabels the invite button, hides the header and makes the
	 * button forward an image: 0x123 sends a local file, and 0x124 calls transpondImage.
	 */
	public static final int UI_TYPE_TRANSPOND_IMAGE_LOCAL = 0x123;// 界面跳到本地图片转发

	public static final int UI_TYPE_TRANSPOND_IMAGE_NET = 0x124;// 界面跳到网络图片转发

	/** 好友界面是从群组 和活动展示过来的，因为分享活动需要从活动的转发方式过来 */
	public static final String KEY_TYPE = "group_or_activity";

	/**
	 * Values for fromType, read from KEY_TYPE with TYPE_GROUP as the default; group and activity
	 * show the invite button, and share shows the share button.
	 */
	public static final int TYPE_GROUP = 0;

	public static final int TYPE_ACTIVITY = 1;

	public static final int TYPE_SHARE_ACTIVE_TO_FRIEND = 2;

	public int uiShowType;

	public static final String UI_SHOW_MSG_TYPE = "UI_SHOW_MSG_TYPE";

	// 群组管理员密码
	public static final String GROUP_PASS_KEY = "GROUP_PASS_KEY";

	/**
	 * Message codes for inviteHandler. Their values overlap with GET_FRIEND_SUCCESS and
	 * SETTING_MANAGER_SUCCESS, but those go to mHandler instead.
	 */
	private static final int MSG_INVITE = 0x001;

	private static final int MSG_SHARE_SUCCESS = 0x002;

	// 获取好友信息成功
	private static final int GET_FRIEND_SUCCESS = 0x001;

	// 设置管理员返回消息
	private static final int SETTING_MANAGER_SUCCESS = 0x002;

	// 删除成员返回消息
	private static final int DELETE_MEMBER_SUCCESS = 0x003;

	/**
	 * Posted to mHandler with the MCException code in arg1.
	 */
	private static final int OPRATION_ERROR = 0x10;

	private static final int IMAGE_TRANSPOND = 0x003;

	private String groupID;

	private String actId;

	private ListView friendListView;

	private GroupActivityFriendAdapter friendAdapter;

	private CheckBox allcheckBox;

	private CheckBox shareCheckBox;

	private CheckBox inviteChecbox;

	private RelativeLayout friendManagerRelativeLayout;

	private Context mContext = this;

	private GroupFacade groupMediator;

	private UserMediator userMediator;

	private FriendMediator friendMediator;

	/**
	 * Replaced as a whole by the loader thread; adapter positions index into it directly.
	 */
	private List<Person> dataList = new ArrayList<Person>();

	/**
	 * Holds references to entries of dataList, and removal matches by Person equality.
	 */
	private List<Person> selectedDataList = new ArrayList<Person>();

	private TextView tv_indexload;

	private LinearLayout layoutIndex;

	/**
	 * Only its length, 27, is used: it splits the index column's height into equal slots for the
	 * touch mapping.
	 */
	private String indexLetters[] = { "#", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };

	/**
	 * Pixel height of one of those 27 slots; it stays 0 while the column has no laid-out height.
	 */
	private int height;

	/**
	 * Distinct friend index letters in sorted order; null until the friend list loads, which keeps
	 * onWindowFocusChanged from building the column early.
	 */
	private String arr[] = null;

	private int posit = -1;

	private boolean isInviteRun;

	private int fromType;

	private LinearLayout relativeLayout;

	@Override
	public int getTitleStyle() {
		titleManager.setTitle(2, "好友列表", 0);
		return 1;
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void initData() {
		// Needs inviteChecbox and relativeLayout already set by initView.
		uiShowType = getIntent().getIntExtra(UI_SHOW_MSG_TYPE, 0);
		if (uiShowType == UI_TYPE_TRANSPOND_IMAGE_LOCAL
				|| uiShowType == UI_TYPE_TRANSPOND_IMAGE_NET) {
			inviteChecbox.setText("确定");
			// measure(0, 0) passes unspecified specs, so the header reports its natural height
			// before layout; a negative top padding of that height pulls it out of view, along
			// with GONE.
			relativeLayout.measure(0, 0);
			int measuredHeight = relativeLayout.getMeasuredHeight();
			relativeLayout.setPadding(0, -measuredHeight, 0, 0);
			relativeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onClickEvent(View v) {
	}

	@Override
	protected void initMediator() {
		// initView reads fromType to choose the visible button, so this must run before it.
		fromType = getIntent().getIntExtra(KEY_TYPE, TYPE_GROUP);
		groupID = getIntent().getStringExtra("group_id");
		actId = getIntent().getStringExtra("act_id");
		groupMediator = (GroupFacade) mediatorManager.getMediator("GroupMediator");
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		friendMediator = (FriendMediator) mediatorManager
				.getMediator("FriendMediator");
	}

	/**
	 * Receives the friend-load result and the share result; the progress dialog is dismissed for
	 * every message, success or error.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismiss();
			switch (msg.what) {
			case GET_FRIEND_SUCCESS:
				// With no friends no adapter is created, so the select-all box does nothing.
				if (dataList == null || dataList.size() <= 0) {
					friendManagerRelativeLayout.setVisibility(View.GONE);
				} else {
					// bindData must run first so that arr exists when it is handed to the adapter.
					bindData();
					friendAdapter = new GroupActivityFriendAdapter(
							GroupActivityFriendActivity.this, dataList,
							selectedDataList, friendListView, arr);
					friendListView.setAdapter(friendAdapter);
					initListenner();
					friendManagerRelativeLayout.setVisibility(View.VISIBLE);
				}
				break;
			// 分享成功
			case 8:
				ToastUtil.showToast("分享成功", mContext);
				((Activity) mContext).finish();
				break;
			case OPRATION_ERROR:
				ToastUtil.showErrorToast(msg.arg1, mContext);
				break;
			default:
				break;
			}
		}

	};

	private Handler inviteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismiss();
			// arg1 0 means success; any other value is an MCException code shown as an error
			// toast.
			if (msg.arg1 == 0) {
				switch (msg.what) {
				case MSG_INVITE:
					ToastUtil.showToast("邀请成功", mContext);
					finish();
					break;
				case IMAGE_TRANSPOND:
					ToastUtil.showToast("转发成功", mContext);
					// RESULT_OK tells the caller that the image was forwarded.
					setResult(RESULT_OK);
					finish();
					break;
				default:
					break;
				}
			} else {
				ToastUtil.showErrorToast(msg.arg1, mContext);
			}
		}

	};

	@Override
	protected void initView() {
		mView = (ViewGroup) View.inflate(this, R.layout.group_activity_friends, null);
		friendListView = (ListView) findViewById(R.id.group_member_listview);
		relativeLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.my_group_header_layout, null);
		// The header takes list position 0, so scrolling by index letter adds getHeaderViewsCount
		// to the adapter position.
		friendListView.addHeaderView(relativeLayout);
		relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyGroupActivity.class);
				startActivity(intent);
			}
		});

		// Pauses image loading while the list scrolls or flings.
		friendListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		// 下面布局
		friendManagerRelativeLayout = (RelativeLayout) findViewById(R.id.manage_layout);
		inviteChecbox = (CheckBox) findViewById(R.id.ask_imagebutton);
		shareCheckBox = (CheckBox) findViewById(R.id.cb_send_share_friend);
		// Only one of the two commit buttons is shown, and it starts unclickable until
		// setCommitButtonStatus sees a selection.
		if (TYPE_SHARE_ACTIVE_TO_FRIEND == fromType) {
			shareCheckBox.setVisibility(View.VISIBLE);
			shareCheckBox.setClickable(false);
			inviteChecbox.setVisibility(View.GONE);
		} else {
			shareCheckBox.setVisibility(View.GONE);
			inviteChecbox.setVisibility(View.VISIBLE);
			inviteChecbox.setClickable(false);
		}
		shareCheckBox.setOnClickListener(this);
		inviteChecbox.setOnClickListener(this);
		tv_indexload = (TextView) findViewById(R.id.friends_indexTextView);
		// 全选
		allcheckBox = (CheckBox) findViewById(R.id.all_checkbox);
		allcheckBox.setOnClickListener(this);
		// 显示右边字母
		layoutIndex = (LinearLayout) findViewById(R.id.friends_layout);
		// Fully transparent until the index column is touched.
		layoutIndex.setBackgroundColor(Color.parseColor("#00ffffff"));

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// dataList is replaced on this worker thread and read on the UI thread only
					// after the message arrives. On MCException an error message is posted.
					dataList = friendMediator.getFriendPersons(userMediator.getCurrentUser()
							.getUid());
					Message msg = new Message();
					msg.what = GET_FRIEND_SUCCESS;
					mHandler.sendMessage(msg);
				} catch (MCException e) {
					e.printStackTrace();
					Message errMsg = mHandler.obtainMessage(OPRATION_ERROR);
					errMsg.arg1 = e.getCode();
					mHandler.sendMessage(errMsg);
				}
			}
		}).start();
	}

	private void initListenner() {
		friendAdapter
				.setOnItemClickListener(new GroupActivityFriendAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(CheckBox checkBox, int position,
							String indexKey, boolean isCheck) {
						// position is used directly on dataList, so the adapter must report data
						// positions without the header.
						checkBox.setChecked(isCheck);
						if (isCheck) {
							selectedDataList.add(dataList.get(position));
						} else {
							selectedDataList
									.remove(dataList.get(position));
						}
						setCommitButtonStatus();
					}
				});
	}

	private void setCommitButtonStatus() {
		// Example: with 3 friends and 3 selected, both commit buttons are enabled and select-all
		// is checked; deselecting all of them disables both buttons.
		int allFriendSize = dataList.size();
		int selectFriendSize = selectedDataList.size();
		if (selectFriendSize == 0) {
			shareCheckBox.setClickable(false);
			inviteChecbox.setClickable(false);
			shareCheckBox.setChecked(false);
			inviteChecbox.setChecked(false);
		} else {
			shareCheckBox.setClickable(true);
			inviteChecbox.setClickable(true);
			shareCheckBox.setChecked(true);
			inviteChecbox.setChecked(true);
		}
		if (selectFriendSize == allFriendSize) {
			allcheckBox.setChecked(true);
		} else {
			allcheckBox.setChecked(false);
		}
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		/**
		 * 获取字母的高度
		 */
		if (layoutIndex != null && arr != null && arr.length > 0) {
			// Repeats the slot-height computation from bindData once the window has focus, when
			// getHeight reflects the laid-out column.
			height = layoutIndex.getHeight() / indexLetters.length;
			getIndexView();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 全选操作
		case R.id.all_checkbox:
			if (friendAdapter != null) {
				// The toggle depends on the list sizes, not on the checkbox: a full selection is
				// cleared, and anything less becomes a full selection.
				if (selectedDataList.size() == dataList.size()) {
					selectedDataList.clear();
					friendAdapter.notifyDataSetChanged();
					shareCheckBox.setClickable(false);
					shareCheckBox.setChecked(false);
				} else {
					selectedDataList.clear();
					selectedDataList.addAll(dataList);
					friendAdapter.notifyDataSetChanged();
					shareCheckBox.setClickable(true);
					shareCheckBox.setChecked(true);
				}
			}
			// The click has already toggled allcheckBox, so its checked state sets the invite box
			// and the label.
			if (allcheckBox != null && inviteChecbox != null
					&& allcheckBox.isChecked() && allcheckBox.isShown()) {
				inviteChecbox.setChecked(true);
				allcheckBox.setText("取消全选");
			} else {
				inviteChecbox.setChecked(false);
				allcheckBox.setText("全选");
			}
			break;
		// 邀请
		case R.id.ask_imagebutton:
			// In forward mode the button asks for confirmation first, then forwards to every
			// selected friend.
			if (uiShowType != UI_TYPE_TRANSPOND_IMAGE_LOCAL
					&& uiShowType != UI_TYPE_TRANSPOND_IMAGE_NET) {
				inviteOthers();
			} else {
				new MyTipsDialog(this, R.style.my_tips_dialog).show("提示",
						"确认发送给所选好友吗？", "发送", "取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								transpondToFriend();
							}
						});
			}
			break;
		case R.id.cb_send_share_friend:
			sendToShare();
			break;
		default:
			break;
		}
	}

	private void transpondToFriend() {
		if (selectedDataList != null) {
			// The dialog is dismissed by inviteHandler when IMAGE_TRANSPOND arrives.
			ProgressDialogHelper.show("", this);
			MainApplication.getExecutor().submit(new Runnable() {

				@Override
				public void run() {
					ChatMediator chatMediator = (ChatMediator) mediatorManager
							.getMediator("ChatMediator");
					// Runs on the executor thread and makes one send call per selected friend.
					for (Person p : selectedDataList) {
						ChatUserBean friend = new ChatUserBean(p.getHxId(),
								p.getUid(), p.getNickName(), p.getAvatar(),
								p.getVideoAuth(), p.getVipLevel(), false, 0,
								null, null, 0, null);
						if (uiShowType == UI_TYPE_TRANSPOND_IMAGE_LOCAL) {
							// The local file path is read from a static field on
							// ViewImagesLocalActivity.
							chatMediator.transpondLocalImage(friend,
									ViewImagesLocalActivity.TranspondFilePath);
						} else {
							chatMediator.transpondImage(friend);
						}
					}
					// obtainMessage leaves arg1 at 0, so inviteHandler takes this as success.
					Message msg = inviteHandler.obtainMessage(IMAGE_TRANSPOND);
					inviteHandler.sendMessage(msg);
				}
			});
		}

	}

	/**
	 * 获取选中的id列表
	 */
	private String getToUids() {
		// Returns null when the adapter is not built yet or nothing is selected.
		if (friendAdapter != null && selectedDataList != null) {
			StringBuffer sb = new StringBuffer();
			for (Person p : selectedDataList) {
				sb.append(p.getUid()).append(",");
			}
			if (sb.length() > 0) {
				// Drops the trailing comma: uids u1 and u2 give "u1,u2".
				sb.deleteCharAt(sb.length() - 1);
			}
			if (sb.length() > 0) {
				return sb.toString();
			}
		}
		return null;
	}

	private void inviteOthers() {
		// The progress dialog is shown only when there is a selection to invite.
		if (!StringUtil.isEmpty(getToUids())) {
			ProgressDialogHelper.show(getString(R.string.common_wait), this);
			MainApplication
					.getExecutor()
					.submit(new InviteFriendTask(MSG_INVITE, getToUids()));
		}
	}

	/**
	 * Runs on the executor; type becomes the message what, which is MSG_INVITE here.
	 */
	class InviteFriendTask implements Runnable {
		int type;

		String inviteStr;

		public InviteFriendTask(int type, String inviteStr) {
			this.type = type;
			this.inviteStr = inviteStr;
		}

		@Override
		public void run() {
			// Obtained before the try so that the success and error paths fill the same message.
			Message msg = inviteHandler.obtainMessage(type);
			try {
				// The flag is set on the first run and cleared again if it fails. While it is set,
				// a later invite task returns here without calling the mediator or posting a message.
				if (isInviteRun) {
					return;
				}
				isInviteRun = true;
				// Any other fromType calls no mediator and still reports success with arg1 0.
				if (fromType == TYPE_GROUP) {
					groupMediator.inviteToGroup(
							userMediator.getCurrentUserId(), groupID,
							inviteStr);

				} else if (fromType == TYPE_ACTIVITY) {
					groupMediator.inviteToActivity(actId,
							userMediator.getCurrentUserId(), inviteStr,
							groupID);
				}
				msg.arg1 = 0;
			} catch (MCException e) {
				e.printStackTrace();
				isInviteRun = false;
				msg.arg1 = e.getCode();
			}
			inviteHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Submitted to the executor as a Runnable, so run executes on a pool thread and the Thread
	 * itself is never started.
	 */
	public class ShareActiveThread extends Thread {

		String toUids;

		public ShareActiveThread(String toUids) {
			super();
			this.toUids = toUids;
		}

		@Override
		public void run() {
			Message msgSucc = mHandler.obtainMessage();
			try {
				// If the user id, the activity id or the uid list is empty, it returns without
				// posting, so mHandler never sees a result.
				if (StringUtil.isEmpty(userMediator.getCurrentUserId())
						|| StringUtil.isEmpty(actId)
						|| toUids.length() == 0) {
					return;
				}
				msgSucc.obj = groupMediator.shareActivity(
						userMediator.getCurrentUserId(), actId, toUids);
				// 8 matches the success case in mHandler.
				msgSucc.what = 8;
				msgSucc.arg1 = 0;
			} catch (MCException e) {
				msgSucc.what = OPRATION_ERROR;
				msgSucc.arg1 = e.getCode();
				e.printStackTrace();
			}
			mHandler.sendMessage(msgSucc);
		}
	}

	private void sendToShare() {
		String toUids = getToUids();
		// Nothing is submitted when no friend is selected.
		if (!StringUtil.isEmpty(toUids)) {
			ShareActiveThread shareThread = new ShareActiveThread(toUids);
			MainApplication.getExecutor().submit(shareThread);
		}
	}

	private List<String> name;

	/**
	 * 根据好友的索引字母生成右侧字母列表
	 */
	private void bindData() {
		// Collects each friend's index letter, removes duplicates through a HashSet and sorts the
		// rest into arr.
		name = new ArrayList<String>();
		if (dataList != null) {
			for (Person me : dataList) {
				name.add(me.getIndex());
			}

			// 去重复
			HashSet<String> set = new HashSet<String>(name);
			name.clear();
			name.addAll(set);
			// Example: indices "B", "a", "B", "#" become "#", "a", "B", since case is ignored and
			// "#" sorts before letters.
			Collections.sort(name, new Comparator<String>() {

				@Override
				public int compare(String object1, String object2) {
					return object1.compareToIgnoreCase(object2);
				}

			});
			int i = 0;
			int a = name.size();
			arr = new String[a];
			for (String str : name) {
				arr[i] = str;
				i = i + 1;
			}
		}
		// 获取右边真实的字母数量
		if (layoutIndex != null && arr != null && arr.length > 0) {
			// If the column has no height yet, height becomes 0, and onWindowFocusChanged repeats
			// this later.
			height = layoutIndex.getHeight() / indexLetters.length;
			getIndexView();
		}
	}

	/**
	 * 右边字母的显示
	 */
	public void getIndexView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Cleared first because bindData and onWindowFocusChanged can both call this.
		layoutIndex.removeAllViews();
		for (int i = 0; i < arr.length; i++) {
			final TextView tv = new TextView(this);
			tv.setLayoutParams(params);
			tv.setText(arr[i]);
			tv.setTextColor(Color.parseColor("#606060"));
			tv.setTextSize(13);
			tv.setPadding(10, 0, 10, 0);
			layoutIndex.addView(tv);
			// Sets the listener on the whole column once per letter; each call replaces the last
			// with the same logic.
			layoutIndex.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					float y = event.getY();
					// The touch height picks one of the 27 slots; the shift below centres arr's
					// letters within those slots.
					int index = (int) (y / height);
					int countWord = 0;
					/**
					 * 此处逻辑复杂 countWord 当前指向到第几个字母 arr[index] arr 26个字母中添加的代表个数
					 * indexLetters 所有显示字母
					 * */
					if (arr.length % 2 == 1) {
						// Example: with 5 letters, countWord is (27-5)/2 = 11, so slot 12 maps to
						// arr[0]; with 4 letters, countWord is 11 and slot 10 maps to arr[0].
						countWord = (indexLetters.length - arr.length) / 2;
						index = index - 1 - countWord;
					} else {
						countWord = (indexLetters.length - arr.length) / 2;
						index = index + 1 - countWord;
					}
					if (index > -1 && index < arr.length) {
						String key = arr[index];
						// Only letters in the adapter's selector map scroll the list; the mapped
						// value is a data position, so the header count is added.
						if (friendAdapter.getSelector().containsKey(key)) {
							int pos = friendAdapter.getSelector().get(key);
							if (friendListView.getHeaderViewsCount() > 0) {
								friendListView
										.setSelectionFromTop(pos
												+ friendListView
														.getHeaderViewsCount(),
												0);
							} else {
								friendListView.setSelectionFromTop(pos, 0);
							}
							tv_indexload.setVisibility(View.VISIBLE);
							tv_indexload.setText(arr[index]);
						}
					}
					// The highlight drawable appears on touch down, and the popup letter hides on
					// touch up; the scroll above runs for every event.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						layoutIndex
								.setBackgroundResource(R.drawable.img_lead_letter);
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						layoutIndex.setBackgroundColor(Color
								.parseColor("#00ffffff"));
						tv_indexload.setVisibility(View.INVISIBLE);
						break;
					default:
						break;
					}
					return true;
				}

			});

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending load or share messages so that they are not handled after the activity is
		// destroyed.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

}
