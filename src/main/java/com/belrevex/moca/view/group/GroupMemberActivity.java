/*
 * Shows a group's member list and lets a group master or manager pick members to delete or to
 * change in level, all at once. Loading and the bulk operations run on the application's executor
 * and post a Message to mHandler, which dismisses the progress dialog and updates the UI on the
 * main thread. Tapping "管理" starts GroupMemberOprationActivity, and the operation type it returns
 * turns on the adapter's checkboxes. The right title text is also the mode flag: onClick and
 * onItemClick compare it with "管理" to tell browsing from selection. After a successful operation
 * the handler leaves selection mode and reloads the list.
 */
package com.belrevex.moca.view.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.MemberPostBean;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.view.base.AbstractActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 群组成员列表
 * 
 */
public class GroupMemberActivity extends AbstractActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Message codes the background tasks post to mHandler; with OPRATION_ERROR the obj holds the
	 * MCException code.
	 */
	private final static int GET_MEMBER_SUCCESS = 1;
	private final static int SETTING_MANAGER_SUCCESS = 2;
	private final static int DELETE_MEMBER_SUCCESS = 3;
	private final static int OPRATION_ERROR = 16;
	/**
	 * Request code for GroupMemberOprationActivity; only results carrying it are handled in
	 * onActivityResult.
	 */
	private final static int REQUEST_KEY = 4;
	// 群主
	public final static int GROUP_MASTER = 2;
	// 管理员
	public final static int GROUP_MANAGER = 1;
	// 普通成员
	public final static int GROUP_MEMBER = 0;
	// 浏览者
	public final static int GROUP_VISITOR = 3;
	// 标题
	private TextView titleTextView, rightTitleTextView;
	private ListView memberListView;
	private GroupMemberAdapter groupMemberAdapter;
	/**
	 * Stays null until the first successful load; each reload replaces it with the newly returned
	 * list.
	 */
	private List<Person> dataList = null;
	public static final String GROUP_ROLE_KEY = "GROUP_ROLE_KEY";
	private int type;// 成员类型，普通成员还是群主或管理员
	private GroupFacade groupMediator;
	private UserMediator userMediator;
	private ChatMediator chatMediator;
	private LocationMediator mapLocMediator;
	/**
	 * Created while the activity is built on the main thread, so the no-argument Handler uses the
	 * main looper and handleMessage may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Runs for every message, the default case included, so each task's dialog is closed
			// once its single message arrives.
			ProgressDialogHelper.dismiss();
			switch (msg.what) {
			case GET_MEMBER_SUCCESS:
				// The previous list is emptied only when a new result replaces it. A null result
				// leaves dataList null, so updateAdapter skips it.
				if (msg.obj != null && dataList != null && dataList.size() > 0) {
					dataList.clear();
				}
				dataList = (List<Person>) msg.obj;
                updateAdapter();
                break;
			// Both success cases end selection mode the same way: checkboxes hidden, "管理" shown
			// again, bottom bar hidden, then a fresh load.
			case SETTING_MANAGER_SUCCESS://设置管理员成功
				if (groupMemberAdapter != null) {
					groupMemberAdapter.hideCheckBox();
				}
				rightTitleTextView.setText("管理");
				rightTitleTextView.setVisibility(View.VISIBLE);
				oprationLinearLayout.setVisibility(View.GONE);
				getData();
				break;
			case OPRATION_ERROR:
				// The code was autoboxed into an Integer when the worker put e.getCode() into obj.
				int oprationError = ((Integer) msg.obj).intValue();
				ToastUtil.showErrorToast(oprationError, GroupMemberActivity.this);
				break;
			case DELETE_MEMBER_SUCCESS:
				if (groupMemberAdapter != null) {
					groupMemberAdapter.hideCheckBox();
				}
				rightTitleTextView.setText("管理");
				rightTitleTextView.setVisibility(View.VISIBLE);
				oprationLinearLayout.setVisibility(View.GONE);
				getData();
				break;
			default:
				break;
			}

		};

	};

	private String groupID;// 群ID
	private FrameLayout oprationLinearLayout;
	private CheckBox oprationRightBox;
	/**
	 * Set only in onActivityResult from the returned OPRATION_TYPE_KEY extra; it picks which
	 * request oprationMember sends.
	 */
	private GroupMemberOprationActivity.MemberOprationType memberOprationType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member_activity);
		initMediator();
		Intent intent = this.getIntent();
		if (intent != null) {
			// With no role extra the caller is treated as the group master, so the manage entry is
			// shown.
			type = intent.getIntExtra(GROUP_ROLE_KEY, GROUP_MASTER);
			groupID = intent.getStringExtra(GROUP_ID_KEY);
		}
		initView();
	}

	// 初始化Mediator
	private void initMediator() {
		groupMediator = (GroupFacade) mediatorManager
				.getMediator("GroupMediator");
		userMediator = (UserMediator) mediatorManager
				.getMediator("UserMediator");
		chatMediator = (ChatMediator) mediatorManager
				.getMediator("ChatMediator");
		mapLocMediator = (LocationMediator) mediatorManager
				.getMediator("MapLocMediator");
	}

	/**
	 * 控件初始化
	 */
	public void initView() {
		titleTextView = (TextView) findViewById(R.id.title_bar_centerTextview);
		rightTitleTextView = (TextView) findViewById(R.id.title_bar_rightTextview);
		titleTextView.setText("群组成员");
		rightTitleTextView.setText("管理");
		// Plain members and visitors get no manage entry, so they can only browse profiles.
		if (type == GROUP_MEMBER || type == GROUP_VISITOR) {
			rightTitleTextView.setVisibility(View.GONE);
		} else {
			rightTitleTextView.setVisibility(View.VISIBLE);
		}
		memberListView = (ListView) findViewById(R.id.group_member_listview);
		rightTitleTextView.setOnClickListener(this);
		findViewById(R.id.title_bar_leftImageButton).setOnClickListener(this);
		oprationLinearLayout = (FrameLayout) findViewById(R.id.group_member_opration_linear);
		oprationRightBox = (CheckBox) findViewById(R.id.group_member_right_check);
		findViewById(R.id.group_member_left_check).setOnClickListener(this);
		oprationRightBox.setOnClickListener(this);
		memberListView.setOnItemClickListener(this);
		// Image loading pauses while the list scrolls or flings, because both flags are true.
		memberListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		// Loading starts only after every view is found, because the handler uses them when the
		// result arrives.
		getData();
	}

	private void getData() {
		ProgressDialogHelper.show(getResources().getString(R.string.common_wait),
				this);
		MainApplication.getExecutorService().submit(new Runnable() {

			public void run() {
				// Obtaining the Message from mHandler sets its target, so sendMessage delivers it
				// to handleMessage on the main thread.
				Message message = mHandler.obtainMessage();
				try {
					// With no location yet, the members are asked for without a position.
					if(mapLocMediator.getLocation()!=null){
						message.obj = groupMediator.getGroupMembers(groupID,
								userMediator.getCurrentUid(), 
								String.valueOf(mapLocMediator.getLocation().getLatitude()), 
								String.valueOf(mapLocMediator.getLocation().getLongitude()));
					} else {
						message.obj = groupMediator.getGroupMembers(groupID, userMediator.getCurrentUid(), "", "");
					}
					message.what = GET_MEMBER_SUCCESS;
					
				} catch (MCException e) {
					e.printStackTrace();
					message.what = OPRATION_ERROR;
					message.obj = e.getCode();
				}
				mHandler.sendMessage(message);
			}
		});
	}

	/**
	 * A new adapter is built on each load, which drops any checkbox selection held by the old one.
	 */
	private void updateAdapter() {
		if (dataList != null) {
			groupMemberAdapter = new GroupMemberAdapter(
					GroupMemberActivity.this, dataList,groupID,type);
			memberListView.setAdapter(groupMemberAdapter);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_leftImageButton:
			finish();
			break;
		case R.id.title_bar_rightTextview:
			TextView textView = (TextView) v;
			// Only "管理" opens the operation picker; in selection mode the title reads "完成" and is
			// hidden.
			if (textView.getText().equals("管理")) {
				Intent intent = new Intent(this,
						GroupMemberOprationActivity.class);
				// The caller's role goes along so the picker can offer operations that fit it.
				intent.putExtra("GROUP_PASS_KEY",
						type);
				startActivityForResult(intent, REQUEST_KEY);
			}
			break;
		// Cancel button: leaves selection mode with no request; the adapter must exist, which
		// holds once a load has succeeded.
		case R.id.group_member_left_check:
			oprationLinearLayout.setVisibility(View.GONE);
			groupMemberAdapter.hideCheckBox();
			rightTitleTextView.setText("管理");
			rightTitleTextView.setVisibility(View.VISIBLE);
			break;
		case R.id.group_member_right_check:
			oprationMemberData();
			break;
		default:
			break;
		}
	}

	/**
	 * 对选择的群成员进行操作
	 * 
	 */
	private void oprationMemberData() {
		// This local list shadows the member field and holds only the selected entries.
		List<MemberPostBean> dataList = new ArrayList<MemberPostBean>();
		if (groupMemberAdapter != null) {
			TreeMap<String, MemberPostBean> selectTreeMap = groupMemberAdapter
					.getSelectTreeMap();
			if (selectTreeMap != null && selectTreeMap.size() > 0) {// 选中的大于0
				for (Map.Entry<String, MemberPostBean> memberPostBean : selectTreeMap.entrySet()) {
					dataList.add(memberPostBean.getValue());
				}
			} else {
				// Nothing selected means no request and no progress dialog.
				return;
			}
		}
		// With no adapter the selection check is skipped and an empty list is passed on.
		oprationMember(dataList);
	}

	/**
	 * 对选择好的群成员进行操作
	 * 
	 * @param dataList
	 *            被操作的数据源
	 */
	private void oprationMember(final List<MemberPostBean> dataList) {
		ProgressDialogHelper.show(getResources().getString(R.string.common_wait),
				this);
		MainApplication.getExecutorService().submit(new Runnable() {

			public void run() {
				Message message = mHandler.obtainMessage();
				// Each branch sends one request and fills the message: success code, or
				// OPRATION_ERROR with the code.
				switch (memberOprationType) {
				case GROUP_MEMBER_DELETE:// 批量删除群成员
					List<String> uids = new ArrayList<String>();
					for (MemberPostBean memberData : dataList) {
						// The delete request needs only each selected member's uid.
						uids.add(memberData.getUid());
					}
					try {
						groupMediator.deleteMembers(groupID,
								userMediator.getCurrentUid(), uids);
						message.what = DELETE_MEMBER_SUCCESS;
					} catch (MCException e) {
						e.printStackTrace();
						message.what = OPRATION_ERROR;
						message.obj = e.getCode();
					}
					break;
				case GROUP_MEMBER_SETTING://批量修改群成员等级
					try{
						// Level changes send the whole beans, so the level chosen in the adapter
						// travels with each member.
						groupMediator.updateMemberLevels(groupID,userMediator.getCurrentUid(), dataList);
						message.what = SETTING_MANAGER_SUCCESS;
					}catch (MCException e) {
						e.printStackTrace();
						message.what = OPRATION_ERROR;
						message.obj = e.getCode();
					}
					break;
				// An unmatched type leaves what at the obtained default of 0, which reaches the
				// handler's default case and only closes the dialog.
				default:
					break;
				}

				mHandler.sendMessage(message);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Selection mode starts only on RESULT_OK with data and after a list has loaded; any other
		// result leaves the screen as it was.
		if (requestCode == REQUEST_KEY) {
			if (resultCode == Activity.RESULT_OK && data != null && groupMemberAdapter != null) {
				try {
					getMainLooper().getThread();
					// Blocks the main thread for 200 ms before the selection UI is set up.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				memberOprationType = (GroupMemberOprationActivity.MemberOprationType) data
						.getSerializableExtra("OPRATION_TYPE_KEY");
				oprationLinearLayout.setVisibility(View.VISIBLE);
				groupMemberAdapter.showCheckBox(memberOprationType);
				// Setting "完成" switches onItemClick to its selection branch, and hiding the title
				// keeps it from being tapped during the operation.
				rightTitleTextView.setText("完成");
				rightTitleTextView.setVisibility(View.GONE);
				// The bottom button's icon and label follow the chosen operation: a delete icon
				// with "删除", or the setting icon with "完成".
				switch (memberOprationType) {
				case GROUP_MEMBER_DELETE:
					oprationRightBox.setCompoundDrawablesWithIntrinsicBounds(
							null, getResources().getDrawable(R.drawable.sel_delete_btn),
							null, null);
					oprationRightBox.setText("删除");
					break;
				case GROUP_MEMBER_SETTING:
					oprationRightBox.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources().getDrawable(
									R.drawable.group_member_setting_normal),
							null, null);
					oprationRightBox.setText("完成");
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * In browse mode a tap opens the member's profile, keyed by "o_uid". In selection mode it
	 * toggles that row's checkbox.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (rightTitleTextView.getText().equals("管理")) {
			Person personUser = (Person) parent.getItemAtPosition(position);
			Intent intent = new Intent(this, PersonageProfileActivity.class);
			intent.putExtra("o_uid", personUser.getUid());
			startActivity(intent);
		} else {
			Person personUser = (Person) parent.getItemAtPosition(position);
			// The master's row is never selectable, and a manager cannot select another manager.
			// The level comes from the member's map, keyed by this group's ID.
			if (personUser.getGroupLevelMap().get(groupID) == GROUP_MASTER) {
				return;
			} else if (type == GROUP_MANAGER&&personUser.getGroupLevelMap().get(groupID) ==
					GROUP_MANAGER) {
			     return;
			}
			CheckBox mCheckBox = (CheckBox) view
					.findViewById(R.id.group_memeber_CheckBox);
			if (mCheckBox != null) {
				// performClick lets the checkbox's own listener update the adapter's selection map
				// before the button icon is refreshed.
				mCheckBox.performClick();
				oprationSelection();
			}
		}

	}

	/**
	 * Switches the setting icon between pressed when at least one member is selected and normal
	 * when none is; the delete icon is the same in both cases.
	 */
	public void oprationSelection() {
		if (groupMemberAdapter.getSelectTreeMap() != null
				&& groupMemberAdapter.getSelectTreeMap().size() > 0) {
			if (memberOprationType == GroupMemberOprationActivity.MemberOprationType.GROUP_MEMBER_DELETE) {
				oprationRightBox.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.sel_delete_btn), null, null);
			} else if (memberOprationType == GroupMemberOprationActivity.MemberOprationType.GROUP_MEMBER_SETTING) {
				oprationRightBox.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources().getDrawable(
								R.drawable.group_member_setting_press), null,
						null);
			}
		} else {
			if (memberOprationType == GroupMemberOprationActivity.MemberOprationType.GROUP_MEMBER_DELETE) {
				oprationRightBox.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.sel_delete_btn), null, null);
			} else if (memberOprationType == GroupMemberOprationActivity.MemberOprationType.GROUP_MEMBER_SETTING) {
				oprationRightBox.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources().getDrawable(
								R.drawable.group_member_setting_normal), null,
						null);
			}
		}
	}
	/**
	 * Intent extra holding the group ID that onCreate reads for every request.
	 */
	public static final String GROUP_ID_KEY = "GROUP_ID_KEY";
}
