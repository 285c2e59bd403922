/*
 * Shows one group's profile. Each refresh runs refreshMainView: it reads the group and invite IDs
 * from the intent, registers the dismiss/quit receiver, binds the tab and button listeners, then
 * fetches the profile on the shared executor. The background runnables post their outcome to
 * mHandler on the main thread. mHandler stores the result in mGroupProfileInfo, mGroupInfo,
 * groupCreator and groupMembers, then renders the views by validation state and the viewer's role.
 * Join, interest, chat, publish, report and tab actions all read that shared profile state, so
 * they assume a fetch has already succeeded.
 */
package com.belrevex.moca.view.group;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.chat.ChatUserBean;
import com.belrevex.moca.model.group.GroupActivityInfo;
import com.belrevex.moca.model.group.GroupInfo;
import com.belrevex.moca.model.group.GroupProfileInfo;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.DensityUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.util.LogUtils;
import com.belrevex.moca.view.account.FragmentCreator;
import com.belrevex.moca.view.base.RunwayBaseFragmentActivity;
import com.belrevex.moca.view.chat.ChattingActivity;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.common.FullHeightGridView;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.find.CusPopUpWindow;
import com.belrevex.moca.view.group.modifyinformation.GroupModifyFragmentActivity;
import com.belrevex.moca.view.groupactivities.GroupActivityFriendActivity;
import com.belrevex.moca.view.groupactivities.GroupActivityHistoryList;
import com.belrevex.moca.view.groupactivities.GroupPublishActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.vip.VIPShowUtils;

import java.util.ArrayList;

public class GroupProfileActivity extends RunwayBaseFragmentActivity implements View.OnClickListener {

	/**
	 * ID of the user who sent the invite, read from the INVITE_USER extra. It is passed to the
	 * profile fetch and the join request, and a non-empty value switches onJoinGroup to the
	 * invitation rules.
	 */
	public String inviteUid;

	public static final String GROUP_UID = "GROUP_UID";

	public static final String INVITE_USER = "INVITE_USER";

	public static final String GROUP_STATUS = "GROUP_STATUS";

	/**
	 * Declared but never read in this class; the tab choice is held in the static isSetting flag
	 * instead.
	 */
	public static final String IsSetting = "IsSetting";

	private UserMediator userMediator;

	private ChatMediator chatMediator;
	private ImageView groupAvatarImg;
	private TextView fansTextView, groupCtime, groupName;
	private TextView visiteTextView;
	private FullHeightGridView memberGridView;
	private TextView groupUidTextView;
	private TextView districtTextView;
	private TextView addressTextView;

	private RelativeLayout group_profile_address_linear;
	private LinearLayout group_profile_district_linear;
	private TextView dateTextView;
	private TextView groupNumTextView;
	private RadioButton groupChatting;
	private RadioButton groupActivities;
	private RadioButton groupJoin;
	private RadioButton groupAttention;
	private RelativeLayout dynamicRelativeLayout;
	private RelativeLayout groupMemberRelativeLayout;
	private LinearLayout inviteLinearLayout;

	private RelativeLayout loadingRelativeLayout;
	private LinearLayout other_profile_otherbar_linear;

	private Person groupCreator;

	private TextView nicknameTextView;
	private ImageView sexImageView;
	protected TextView group_sex_textView;
	private ImageView vipImageView;
	private ImageView avatarImageView;
	private ViewPager viewPager;
	private TextView ageTextView;
	private ImageView groupValidatingImageView;
	private GroupFacade groupMediator;

	private User mUser;
	private ArrayList<Person> groupMembers = new ArrayList<Person>();

	private String userId;

	private GroupInfo mGroupInfo;

	private GroupProfileInfo mGroupProfileInfo;

	private GroupActivityInfo mGroupActivityInfo;

	private CustormBroadCast custormBroadCast = null;

	private String groupId;

	private RadioGroup radioGroupDetail;

	/**
	 * Static, so it outlives a single instance. When a profile loads, it decides whether the
	 * settings tab or the intro tab is checked. Selecting a tab sets or clears it, and onNewIntent
	 * and onDestroy reset it to false.
	 */
	public static boolean isSetting = false;

	private RadioButton rbt_group_setting;

	protected Context mContext;

	protected MediatorManager<?> mediatorManager;

	private Context context = this;

	/**
	 * The group's join rule from GroupInfo.isCheck(): 0 requires a reason, 1 joins directly, 2
	 * refuses everyone. onJoinGroup does nothing for any other value.
	 */
	private int isJoinGroupValidate;

	private ImageView imageMenu;

	/**
	 * Whether the viewer follows the group. SendFocusGroupRunnable reads it to choose between
	 * cancel and follow, and the handler flips it only after the server call succeeds.
	 */
	private boolean isFocused;

	private boolean isGroupValidated;
	LinearLayout groupProfileIntroduce;
	private FrameLayout groupProfileContainer;

	protected FragmentCreator mFragmentCreator;

	private TextView groupIdtv;
	private ImageView loadingImageView;
	CusPopUpWindow mCusPopUpWindow;

	private FrameLayout topViewFrameLayout;
	private ClipboardManager clipboard;

	/**
	 * Message what codes shared by the runnables and mHandler; arg1 carries 0 for success or an
	 * MCException code.
	 */
	private static final int MSG_GET_GROUP_INFO = 1;
	private static final int MSG_GROUP_FAV_INFO = 2;
	private static final int MSG_GROUP_CALCEL_INFO = 3;
	private static final int MSG_JOIN_GROUP_INFO = 4;

	/**
	 * Created while the activity is being constructed on the main thread, so messages sent from
	 * executor threads are handled on the UI thread and may touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message ends a request, so the wait dialog shown by the join and attention
			// actions is dismissed first, whatever the outcome.
			ProgressDialogHelper.dismiss();
			// The message fields are read only when arg1 is 0; on failure, GetGroupInfoRunnable
			// leaves msg.obj unset.
			if (msg.arg1 == 0) {
				switch (msg.what) {
				case MSG_GET_GROUP_INFO:
					other_profile_otherbar_linear.setVisibility(View.VISIBLE);
					loadingRelativeLayout.setVisibility(View.GONE);
					mGroupProfileInfo = (GroupProfileInfo) msg.obj;
					mGroupInfo = mGroupProfileInfo.getGroupInfo();
					groupCreator = mGroupProfileInfo.getOwner();
					groupMembers = mGroupProfileInfo.getGroupMembers();

					mGroupActivityInfo = mGroupProfileInfo.getGroupActivityInfo();

					loadingRelativeLayout.setVisibility(View.GONE);
					initGroupView();
					// The static flag restores the tab the user last had open; the check fires the
					// radio group listener, which builds the matching fragment.
					if (isSetting) {
						radioGroupDetail.check(R.id.rbt_group_setting);
					} else {
						radioGroupDetail.check(R.id.rbt_group_intro);
					}
					break;
				// Both attention outcomes flip isFocused only after the server accepted the
				// change, so a failed call leaves the state untouched.
				case MSG_GROUP_FAV_INFO:
					ToastUtil.showToast("感兴趣", context);
					isFocused = !isFocused;
					setFocusView();
					break;
				case MSG_GROUP_CALCEL_INFO:
					ToastUtil.showToast("不感兴趣", context);
					isFocused = !isFocused;
					setFocusView();
					break;
				case MSG_JOIN_GROUP_INFO:
					refreshView();
					break;
				}
			} else if (msg.arg1 == -64) {
				// Error code -64 is handled as a dissolved group: a countdown dialog closes the
				// activity while the loading overlay stays up and covers the profile.
				MyTipsDialog.showCloseCountTipsDialog(context, "该群组已解散", new MyTipsDialog.CountCloseTips() {
					@Override
					public void onCountClose() {
						finish();
					}
				});
				loadingRelativeLayout.setVisibility(View.VISIBLE);
			} else {
				// Any other nonzero code goes to the shared error toast, and the overlay is
				// removed.
				ToastUtil.showErrorToast(msg.arg1, context);
				loadingRelativeLayout.setVisibility(View.GONE);
			}
		};
	};

	/**
	 * Set by onNewIntent, and before launching chat or the report dialog, so the next onResume
	 * skips its own refresh. That onResume clears it again.
	 */
	private boolean isOnNewIntent = false;

	@Override
	public int getTitleStyle() {
		// Uses the group nickname once a profile has loaded; otherwise the title is blank.
		// initTopView sets the title again after every load.
		if (null != mGroupInfo) {
			titleManager.setTitleBar(2, mGroupInfo.getNickname() + "", 0);
		} else {
			titleManager.setTitleBar(2, "", 0);
		}
		return 1;
	}

	@Override
	protected void initMediator() {
		mediatorManager = MediatorManager.getInstance();
		groupMediator = (GroupFacade) mediatorManager.getMediator("GroupMediator");
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		chatMediator = (ChatMediator) mediatorManager.getMediator("ChatMediator");
	}

	@Override
	protected void initView() {
		// The inflated layout is kept in mView for the base class. findView then looks up views
		// through the activity's findViewById.
		mView = (ViewGroup) View.inflate(this, R.layout.group_activity, null);
		mContext = this;
		findView();
	}

	@Override
	protected void setListener() {
	}

	/**
	 * Only shows the loading overlay; the real data load is the Intent overload, which
	 * refreshMainView calls.
	 */
	@Override
	protected void initData() {
		loadingRelativeLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onClickEvent(View v) {
	}

	/**
	 * The steps run in this order because initViewMine looks up radioGroupDetail and groupIdtv
	 * before addListener and the handler use them. The fetch goes last so its result finds every
	 * view bound.
	 */
	private void refreshMainView(Intent intent) {
		initData(intent);
		// Registers only once: later refreshes find custormBroadCast already set and skip.
		registerBroadCast();
		initViewMine();
		addListener();
		MainApplication.getExecutor().submit(new GetGroupInfoRunnable());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes getIntent(), used in initData and by later onResume
		// calls, return this new intent.
		setIntent(intent);
		refreshMainView(intent);
		// Reset after the refresh so a new group opens on the intro tab. The fetch result is
		// handled on the main thread after this method returns, so it already sees false.
		isSetting = false;
		isOnNewIntent = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onNewIntent is followed by onResume, so this guard keeps a new intent from starting two
		// fetches.
		if (!isOnNewIntent) {
			refreshMainView(getIntent());
		}
		isOnNewIntent = false;
		// The handler reads this creator when it checks a tab. It always runs after this method,
		// so the creator is set before any tab fragment is built.
		mFragmentCreator = FragmentCreator.getInstance();
		mFragmentCreator.setMainViewLayout(R.id.groupProfileContainer);
		mFragmentCreator.setFragmentManager(getSupportFragmentManager());

	}

	// 初始化数据
	private void initData(Intent intent) {
		// The current user is kept for refreshView, which copies its avatar and video auth into
		// the member list after joining.
		if (userMediator.getCurrentUser() != null) {
			mUser = userMediator.getCurrentUser();
		}
		userId = userMediator.getUserId();
		if (null != intent) {
			groupId = intent.getStringExtra(GROUP_UID);
		}
		// Both callers pass the activity's current intent (onNewIntent calls setIntent first), so
		// this reads the same intent as the groupId line above.
		inviteUid = getIntent().getStringExtra(INVITE_USER);
	}

	/**
	 * Runs after a direct join succeeds. It sets the viewer's role to 0 and opens the group chat.
	 * It then raises the member count by one, for example from 12 to 13, and re-renders the
	 * screen.
	 */
	private void refreshView() {
		mGroupProfileInfo.setRole(0);
		onEntryGroupChatting(null);
		mGroupProfileInfo.setCount(mGroupProfileInfo.getCount() + 1);
		// The current user is appended only when fewer than four members are listed, so the grid
		// can show the new member.
		if (groupMembers.size() < 4) {
			Person person = new Person();
			person.setAvatar(mUser.getAvatar());
			person.setVideoAuth(mUser.getVideoAuth());
			person.setRole(0);
			groupMembers.add(person);
		}
		initGroupView();
	}

	/**
	 * Copies the join rule, follow state and validation flag from the loaded profile first,
	 * because the view setters below read those fields.
	 */
	private void initGroupView() {
		isJoinGroupValidate = mGroupInfo.isCheck();
		isFocused = mGroupProfileInfo.isFocusd();
		isGroupValidated = mGroupInfo.isPassedStatus();
		setBottombarViewByTypeView();
		setGroupViewByValidateView();
		setGroupInfoView();
		initTopView();
		// The adapter shows at most the first 4 members; for example 8 members show indices 0
		// to 3.
		if (groupMembers != null && groupMembers.size() > 0) {
			// Copies at most the first five members, indices 0 through 4; with 8 members the loop
			// adds 0 to 4 and breaks at index 5.
			ArrayList<Person> temp = new ArrayList<Person>();
			for (int i = 0; i < groupMembers.size(); i++) {
				if (i < 5)
					temp.add(groupMembers.get(i));
				else
					break;
			}
			GroupProfileMemberAdapter adapter = new GroupProfileMemberAdapter(this, temp, memberGridView, true);
			memberGridView.setAdapter(adapter);
		}
		// Reads groupCreator, which the profile message assigned together with the other fields.
		initCreatorView();
	}

	private void initViewMine() {

		// The bundle is captured by the listener below and reused across tab switches. The
		// activity and settings tabs add the current profile under GROUP_SETTING_KEY before
		// creating their fragment.
		Bundle mBundle = new Bundle();
		mBundle.putString(GROUP_UID, groupId);
		imageMenu = (ImageView) findViewById(R.id.img_right);
		groupName = (TextView) findViewById(R.id.groupName);
		groupCtime = (TextView) findViewById(R.id.groupCtime);
		groupIdtv = (TextView) findViewById(R.id.groupIdTV);
		groupProfileIntroduce = (LinearLayout) findViewById(R.id.group_profile_introduce);
		groupProfileContainer = (FrameLayout) findViewById(R.id.groupProfileContainer);
		rbt_group_setting = (RadioButton) findViewById(R.id.rbt_group_setting);
		radioGroupDetail = (RadioGroup) findViewById(R.id.radio_group_detail);
		// A new listener replaces the old one on each refresh. Tab changes are ignored while
		// userMediator intercepts actions.
		radioGroupDetail.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (userMediator != null && !userMediator.isActionIntercepted(context)) {
					switch (checkedId) {
					case R.id.rbt_group_intro:
						isSetting = false;
						LogUtils.logTest("radioGroupDetail------" + checkedId);
						groupProfileIntroduce.setVisibility(View.VISIBLE);
						groupProfileContainer.setVisibility(View.GONE);
						if (null != mFragmentCreator) {
							mFragmentCreator.createFragmentMine("GROUP_PROFILE_INTRODUCE", false, mBundle);
						}
						break;
					case R.id.rbt_group_activity:
						LogUtils.logTest("radioGroupDetail------" + checkedId);
						// Puts mGroupProfileInfo into the bundle even while it is still null; the
						// settings case below puts it only after a null check.
						mBundle.putSerializable("GROUP_SETTING_KEY", mGroupProfileInfo);
						if (null != mFragmentCreator)
							mFragmentCreator.createFragmentMine("GROUP_PROFILE_ACTIVITY", false,
									mBundle);
						groupProfileIntroduce.setVisibility(View.GONE);
						groupProfileContainer.setVisibility(View.VISIBLE);
						break;
					case R.id.rbt_group_setting:
						LogUtils.logTest("radioGroupDetail------" + checkedId);
						isSetting = true;
						if (null != mGroupProfileInfo) {
							mBundle.putSerializable("GROUP_SETTING_KEY", mGroupProfileInfo);
							mFragmentCreator.createFragmentMine("GROUP_PROFILE_SETTING", false, mBundle);
							groupProfileIntroduce.setVisibility(View.GONE);
							groupProfileContainer.setVisibility(View.VISIBLE);
						}
						break;
					}
				}
			}
		});
	}

	public void executeBottomView() {
	}

	/**
	 * Called on every refresh, so each call replaces the previous listeners instead of adding
	 * more.
	 */
	private void addListener() {
		groupChatting.setOnClickListener(this);
		groupActivities.setOnClickListener(this);
		groupJoin.setOnClickListener(this);
		groupAttention.setOnClickListener(this);
		// A long press on the group ID opens a small copy pop-up placed above the ID text.
		groupIdtv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				// The pop-up is 100 by 80 dp; its callback wires the copy item once the layout is
				// inflated.
				mCusPopUpWindow = new CusPopUpWindow(mContext, R.layout.activity_group_copy_pop, DensityUtil.dpToPx(mContext,
						100), DensityUtil.dpToPx(mContext, 80), 0, null, new CusPopUpWindow.ViewAddListener() {

					@Override
					public void viewFindByIdListener(View view) {
						view.findViewById(R.id.copy_tv).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
								// Above API 11 the clip goes through
								// android.content.ClipboardManager; older devices use the
								// deprecated android.text version.
								if (Build.VERSION.SDK_INT > 11) {
									ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
									cmb.setText(groupIdtv.getText());
								} else {
									android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
									cmb.setText(groupIdtv.getText());
								}
								mCusPopUpWindow.dismiss();
							}
						});

					}
				});
				// The negative y offset lifts the pop-up above the anchor by the view's measured
				// height plus 100 pixels.
				mCusPopUpWindow.showAsDropDown(v, 0, -(groupIdtv.getMeasuredHeight() + 100));
				// Returning false reports the long click as not consumed.
				return false;
			}
		});
	}

	/**
	 * The title bar's right button opens the report dialog. It sets isOnNewIntent so that
	 * returning from the dialog does not trigger a refetch.
	 */
	@Override
	public void onRightClick() {
		if (userMediator != null && !userMediator.isActionIntercepted(context)) {
			isOnNewIntent = true;
			onGroupProfileReportClick(null);
		}
	}

	@Override
	public void onClick(View v) {
		// Every bottom-bar and member-row action is gated by isActionIntercepted. Only the chat
		// button sets isOnNewIntent, so returning from the other actions refetches the profile.
		if (userMediator != null && !userMediator.isActionIntercepted(context)) {
			switch (v.getId()) {
			case R.id.rbt_group_chat:
				isOnNewIntent = true;
				onEntryGroupChatting(v);
				break;
			case R.id.rbt_group_pub:
				onPublishActivities(v);
				break;
			case R.id.rbt_group_join:
				onJoinGroup(v);
				break;
			case R.id.rbt_group_fav:
				onGroupAttention(v);
				break;
			case R.id.group_member_rela:
				onTurn2GroupMemberActivity(v);
				break;
			default:
				break;
			}
		}
	}

	private void initTopView() {
		String visitorCount = "访问量：<font color='#EBAC1F'>" + mGroupProfileInfo.getVisit_count() + "</font>";
		// Shows the raw visit count only.
		visiteTextView.setText(String.valueOf(mGroupProfileInfo.getVisit_count()));
		if (null != titleManager) {
			titleManager.setTitleBar(2, mGroupInfo.getNickname() + "", 0);
		}
		// The avatar URL is built from the group ID and avatar field, and the image view is tagged
		// with the URL requested for it.
		String avatarUrl = ImageUrlUtil.getAvatarUrl(mGroupInfo.getGroupID(), mGroupInfo.getAvatar());
		groupAvatarImg.setTag(avatarUrl);
		ImageManager.getInstance().displayIfVisible(avatarUrl, groupAvatarImg, 0);
	}

	/**
	 * Binds the view fields once per inflation. The member row's click goes through onClick, so it
	 * is gated like the bottom bar.
	 */
	private void findView() {

		topViewFrameLayout = (FrameLayout) findViewById(R.id.layout_group_top_view);
		groupAvatarImg = (ImageView) findViewById(R.id.img_group_avatar);
		fansTextView = (TextView) findViewById(R.id.group_profile_funsnum);
		visiteTextView = (TextView) findViewById(R.id.group_profile_visitnum);
		groupUidTextView = (TextView) findViewById(R.id.group_profile_uid);
		districtTextView = (TextView) findViewById(R.id.group_profile_district);
		addressTextView = (TextView) findViewById(R.id.group_profile_address);
		dateTextView = (TextView) findViewById(R.id.groupr_profile_profession);
		groupNumTextView = (TextView) findViewById(R.id.group_member_num_txt);
		memberGridView = (FullHeightGridView) findViewById(R.id.group_profile_grid);
		dynamicRelativeLayout = (RelativeLayout) findViewById(R.id.group_dynamic_relativeLayout);
		groupMemberRelativeLayout = (RelativeLayout) findViewById(R.id.group_member_rela);
		groupMemberRelativeLayout.setOnClickListener(this);
		group_profile_address_linear = (RelativeLayout) findViewById(R.id.group_profile_address_linear);
		group_profile_district_linear = (LinearLayout) findViewById(R.id.group_profile_district_linear);

		groupChatting = (RadioButton) findViewById(R.id.rbt_group_chat);
		groupActivities = (RadioButton) findViewById(R.id.rbt_group_pub);
		groupJoin = (RadioButton) findViewById(R.id.rbt_group_join);
		groupValidatingImageView = (ImageView) findViewById(R.id.group_validating_imageView);

		groupAttention = (RadioButton) findViewById(R.id.rbt_group_fav);
		inviteLinearLayout = (LinearLayout) findViewById(R.id.invite_linearLayout);

		loadingRelativeLayout = (RelativeLayout) findViewById(R.id.other_profile_loading_rela);
		loadingImageView = (ImageView) findViewById(R.id.other_profile_loading_img);
		other_profile_otherbar_linear = (LinearLayout) findViewById(R.id.other_profile_otherbar_linear);

		nicknameTextView = (TextView) findViewById(R.id.nickName_tv);
		sexImageView = (ImageView) findViewById(R.id.group_sex_imageView);
		group_sex_textView = (TextView) findViewById(R.id.group_sex_textView);
		vipImageView = (ImageView) findViewById(R.id.vipImageView);
		avatarImageView = (ImageView) findViewById(R.id.avatar_layout);
		viewPager = (ViewPager) findViewById(R.id.other_profile_viewPager);
		ageTextView = (TextView) findViewById(R.id.group_age_textView);
	}

	private void setGroupInfoView() {
		// A group that has not passed review shows a placeholder instead of its ID here, but
		// groupIdtv below always shows the ID.
		if (isGroupValidated) {
			groupUidTextView.setText(mGroupInfo.getGroupID());
		} else {
			groupUidTextView.setText("审核通过后显示");
		}
		// The address and introduction rows are only ever made visible here, never hidden again,
		// so a row shown for one profile stays visible.
		if (!StringUtil.isEmpty(mGroupInfo.getAddress())) {
			group_profile_address_linear.setVisibility(View.VISIBLE);
			addressTextView.setText(mGroupInfo.getAddress());
		}
		if (!StringUtil.isEmpty(mGroupInfo.getIntroduce())) {
			group_profile_district_linear.setVisibility(View.VISIBLE);
			districtTextView.setText(mGroupInfo.getIntroduce());
		}
		dateTextView.setText(mGroupInfo.getCreateTime());
		// Shows members over capacity, for example count 12 and number 50 give "12/50";
		// onJoinGroup compares the same two values.
		groupNumTextView.setText(mGroupProfileInfo.getCount() + "/" + mGroupInfo.getNumber());

		groupName.setText(mGroupInfo.getNickname());
		groupCtime.setText(mGroupInfo.getCreateTime());
		groupIdtv.setText(mGroupInfo.getGroupID());
	}

	/**
	 * Hides the dynamic and member sections for a group under review; nothing here shows them
	 * again once the group passes.
	 */
	private void setGroupViewByValidateView() {
		if (!isGroupValidated) {
			if (null != dynamicRelativeLayout) {

				dynamicRelativeLayout.setVisibility(View.GONE);
			}
			groupMemberRelativeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Chooses the bottom bar by review state first and then by role. Under review, only the
	 * validating badge shows and invitations are hidden.
	 */
	private void setBottombarViewByTypeView() {

		if (!isGroupValidated) {
			groupValidatingImageView.setVisibility(View.VISIBLE);
			inviteLinearLayout.setVisibility(View.GONE);
		} else {
			groupValidatingImageView.setVisibility(View.GONE);
			// The buttons depend on the role: visitor, owner, manager or member.
			if (mGroupProfileInfo.getRole() == Person.GROUP_VISITOR) {

				rbt_group_setting.setVisibility(View.GONE);
				groupJoin.setVisibility(View.VISIBLE);
				groupAttention.setVisibility(View.GONE);
				groupChatting.setVisibility(View.GONE);
				groupActivities.setVisibility(View.GONE);
				radioGroupDetail.setVisibility(View.GONE);
				setFocusView();
				inviteLinearLayout.setVisibility(View.GONE);
			}
			else {
				// A visitor who has just joined gets back the tabs hidden above.
				radioGroupDetail.setVisibility(View.VISIBLE);
				// Only the owner hides the right-hand title menu and gets the publish button;
				// managers and members get settings, chat and invite only.
				if (mGroupProfileInfo.getRole() == Person.GROUP_MASTER) {
					imageMenu.setVisibility(View.GONE);
					rbt_group_setting.setVisibility(View.VISIBLE);
					groupJoin.setVisibility(View.GONE);
					groupChatting.setVisibility(View.VISIBLE);
					groupActivities.setVisibility(View.VISIBLE);
					groupAttention.setVisibility(View.GONE);
					inviteLinearLayout.setVisibility(View.VISIBLE);
				} else if (mGroupProfileInfo.getRole() == Person.GROUP_MANAGER) {
					rbt_group_setting.setVisibility(View.VISIBLE);
					groupJoin.setVisibility(View.GONE);
					groupChatting.setVisibility(View.VISIBLE);
					groupAttention.setVisibility(View.GONE);
					groupActivities.setVisibility(View.GONE);
					inviteLinearLayout.setVisibility(View.VISIBLE);
				} else if (mGroupProfileInfo.getRole() == Person.GROUP_MEMBER) {
					rbt_group_setting.setVisibility(View.VISIBLE);
					groupJoin.setVisibility(View.GONE);
					groupActivities.setVisibility(View.GONE);
					groupAttention.setVisibility(View.GONE);
					groupChatting.setVisibility(View.VISIBLE);
					inviteLinearLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		// Whatever the branches above set, the publish button ends up hidden.
		groupActivities.setVisibility(View.GONE);
	}

	/**
	 * Keeps the attention button's checked state in step with isFocused; in both branches the
	 * button itself stays hidden.
	 */
	private void setFocusView() {
		if (isFocused) {
			groupAttention.setChecked(true);
			groupAttention.setVisibility(View.GONE);
		} else {
			groupAttention.setChecked(false);
			groupAttention.setVisibility(View.GONE);
		}
	}

	/**
	 * Renders the owner card from groupCreator. Any sex value other than SEX_FEMALE gets the male
	 * icon and label.
	 */
	private void initCreatorView() {
		nicknameTextView.setText(ExpressionUtil.getExpressionString(context, groupCreator.getNickName(), false));
		VIPShowUtils.showVipMark(groupCreator.getVipLevel(), vipImageView);
		ageTextView.setText(groupCreator.getAge() + "");
		sexImageView.setImageResource(groupCreator.getSex() == Person.SEX_FEMALE ? R.drawable.setting_img_female
				: R.drawable.setting_img_male);
		group_sex_textView.setText(groupCreator.getSex() == Person.SEX_FEMALE ? "女" : "男");

		avatarImageView.setTag(groupCreator.getAvatar());
		ImageManager.getInstance().displayImageAt(
				ImageUrlUtil.getAvatarUrl(groupCreator.getUid(), groupCreator.getAvatar()), avatarImageView,
				R.drawable.avatar_default);
	}

	/**
	 * Opens the report dialog with request code 111; a result code of 111 comes back through
	 * onActivityResult as an attention toggle.
	 */
	public void onGroupProfileReportClick(View v) {
		Intent intent = new Intent(this,GroupReportDialogActivity.class);
		if (null != mGroupInfo) {
			intent.putExtra("GROUP_REPORT_ID", mGroupInfo.getGroupID());
		}
		// Only visitors pass their real attention state to the report dialog; all other
		// roles always pass false.
		if (mGroupProfileInfo.getRole() == Person.GROUP_VISITOR) {
			intent.putExtra("GROUP_GROUP_FAV", isFocused);
		} else {
			intent.putExtra("GROUP_GROUP_FAV", false);
		}
		startActivityForResult(intent, 111);
	}

	public void onClickBack(View v) {
		finish();
	}

	/**
	 * 邀请他人
	 */
	public void onInviteOthers(View v) {
		// Opens the friend picker in group mode for the current group ID.
		if (!userMediator.isActionIntercepted(context)) {
			Intent intent = new Intent(context, GroupActivityFriendActivity.class);
			intent.putExtra("group_or_activity", GroupActivityFriendActivity.TYPE_GROUP);
			intent.putExtra("group_id", groupId);
			startActivity(intent);
		}
	}

	/**
	 * Passes the viewer's role so the member screen can decide what management to offer; nothing
	 * happens before a profile has loaded.
	 */
	public void onTurn2GroupMemberActivity(View v) {
		if (userMediator != null && !userMediator.isActionIntercepted(context)) {
			if (null != mGroupProfileInfo) {
				Intent intent = new Intent(context, GroupMemberManageActivity.class);
				intent.putExtra("GROUP_ROLE_KEY", mGroupProfileInfo.getRole());
				intent.putExtra("GROUP_ID_KEY", groupId);
				startActivity(intent);
			}
		}
	}

	/**
	 * Opens the group conversation only after a profile has loaded, passing a ChatUserBean built
	 * from the group's chat fields and the viewer's role, plus the full profile.
	 */
	public void onEntryGroupChatting(View v) {
		Intent intent = new Intent(context, ChattingActivity.class);
		if (null != mGroupInfo) {
			intent.putExtra("KEY_CHATUSER", new ChatUserBean(mGroupInfo.getHxID(), mGroupInfo
					.getGroupID(), mGroupInfo.getNickname(), mGroupInfo.getAvatar(), 0, VIPLevel.NOTVIP, true,
					mGroupProfileInfo.getRole()));
			intent.putExtra("GROUP_SETTING_KEY", mGroupProfileInfo);
			startActivity(intent);
		}
	}

	/**
	 * GROUP_ONLY_ONE uses the same publishGroupAct == 0 test that onPublishActivities uses to
	 * refuse a second activity.
	 */
	public void onEntryGroupActivities(View v) {
		if (userMediator != null && !userMediator.isActionIntercepted(context)) {
			Intent intent = new Intent(context, GroupActivityHistoryList.class);
			intent.putExtra("GROUP_ID", groupId);
			intent.putExtra("GROUP_LEAD", mGroupProfileInfo.getRole() == Person.GROUP_MASTER);
			intent.putExtra("GROUP_ONLY_ONE", mGroupProfileInfo.getPublishGroupAct() == 0);
			intent.putExtra("GROUP_ROLE", mGroupProfileInfo.getRole());
			startActivity(intent);
		}
	}

	public void onPublishActivities(View v) {
		// Only the owner may publish. A publishGroupAct of 0 means an activity is already
		// open for sign-up, so a second one is refused.
		if (mGroupProfileInfo.getRole() == Person.GROUP_MASTER) {
			if (mGroupProfileInfo.getPublishGroupAct() == 0) {
				ToastUtil.showToast("已经有一个活动正在报名中", context);
			} else {
				Intent intent = new Intent(context, GroupPublishActivity.class);
				intent.putExtra("group_profile_info_id", groupId);
				startActivity(intent);
			}
		} else {
			ToastUtil.showToast("您不是群主，无法发布活动", context);
		}
	}

	/**
	 * The checks run in this order: a full group always refuses first. An invitation then decides
	 * by verify_join, where 1 joins directly and anything else needs a reason. Only without an
	 * invitation does the group's own join rule apply. Example: count 50 and number 50 gives the
	 * full toast before any other rule is read.
	 */
	public void onJoinGroup(View v) {
		if (mGroupProfileInfo.getCount() >= mGroupProfileInfo.getGroupInfo().getNumber()) {
			ToastUtil.showToast("该群组已满，快去联系群主求收留吧~", context);
		} else if (StringUtil.isNotEmpty(inviteUid)) {
			if (mGroupProfileInfo.getVerify_join() == 1) {
				joinGroupNoReason();
			} else {
				joinGroupNeedReason();
			}
		} else if (isJoinGroupValidate == 0) {
			joinGroupNeedReason();
		} else if (isJoinGroupValidate == 1) {
			joinGroupNoReason();
		} else if (isJoinGroupValidate == 2) {
			ToastUtil.showToast("不允许任何人加入", mContext);
		}
	}

	/**
	 * Sends the request without a reason; on success the handler calls refreshView, which adds the
	 * user and opens the chat.
	 */
	private void joinGroupNoReason() {
		ProgressDialogHelper.show(getString(R.string.common_wait), context);
		MainApplication.getExecutor().submit(new SendApplyJoinGroupRunnable());
	}

	/**
	 * Hands off to the reason screen with the viewer's joined and maximum group counts; this
	 * screen gets no result back.
	 */
	private void joinGroupNeedReason() {
		Intent intent = new Intent(context, GroupValidateInfoActivity.class);
		intent.putExtra("GROUP_ID", groupId);
		intent.putExtra("JOINED_GROUP_NUM", mGroupProfileInfo.getJoinGroupCount());
		intent.putExtra("JOINED_GROUP_TOTAL_NUM", mGroupProfileInfo.getMaxGroupCount());
		startActivity(intent);
	}

	/**
	 * Checks mGroupProfileInfo but reads mGroupInfo, which is safe because the handler assigns
	 * both in the same step.
	 */
	public void onAddressClick(View v) {
		if (userMediator != null && !userMediator.isActionIntercepted(context) && mGroupProfileInfo != null) {
			Intent intent = new Intent(context, LocationMapActivity.class);
			intent.putExtra("latitude", Double.valueOf(mGroupInfo.getLat()));
			intent.putExtra("longitude", Double.valueOf(mGroupInfo.getLng()));
			intent.putExtra("locationName", mGroupInfo.getAddress());
			context.startActivity(intent);
		}
	}

	public void onTurn2OtherProfile(View v) {
		if (userMediator != null && !userMediator.isActionIntercepted(context)) {
			Intent intent = new Intent(context, PersonageProfileActivity.class);
			// Without a loaded creator, the profile screen opens with no o_uid extra.
			if (null != groupCreator)
				intent.putExtra("o_uid", groupCreator.getUid());
			startActivity(intent);
		}
	}

	/**
	 * The runnable decides between follow and cancel from isFocused when it runs; the dialog stays
	 * up until mHandler handles the reply.
	 */
	public void onGroupAttention(View v) {
		ProgressDialogHelper.show(getString(R.string.common_wait), context);
		MainApplication.getExecutor().submit(new SendFocusGroupRunnable());
	}

	/**
	 * Request code 12 brings back the changed join rule through onActivityResult.
	 */
	public void onGroupSetting(View v) {
		if (userMediator != null && !userMediator.isActionIntercepted(context)) {
			Intent intent = new Intent(context, GroupSettingActivity.class);
			intent.putExtra("GROUP_SETTING_KEY", mGroupProfileInfo);
			startActivityForResult(intent, 12);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBroadCast();
		// Clears the static draft fields of the modify screen so they do not carry over to another
		// group.
		GroupModifyFragmentActivity.groupNick = null;
		GroupModifyFragmentActivity.groupIntroduce = null;
		GroupModifyFragmentActivity.groupAddressm = null;
		isSetting = false;
	}

	// 自定义广播
	private void registerBroadCast() {
		// Listens for group dismissal and quitting; either one closes this profile.
		if (custormBroadCast == null) {
			custormBroadCast = new CustormBroadCast();
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction("com.belrevex.moca.ACTION_DISMISS_GROUP");
			iFilter.addAction("com.belrevex.moca.ACTION_QUITE_GROUP");
			registerReceiver(custormBroadCast, iFilter);
		}
	}

	// 取消注册广播
	private void unRegisterBroadCast() {
		// The receiver exists only once refreshMainView has run, so an activity destroyed earlier
		// skips the unregister call.
		if (custormBroadCast != null) {
			unregisterReceiver(custormBroadCast);
		}
	}

	private class CustormBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action alone decides what happens; any extras on the intent are ignored.
			if (intent != null) {
				String groupIdr = intent.getAction();
				if (groupIdr.equals("com.belrevex.moca.ACTION_DISMISS_GROUP")
						|| groupIdr.equals("com.belrevex.moca.ACTION_QUITE_GROUP")) {
					finish();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Updates only the stored rule; isJoinGroupValidate takes the new value the next time
		// initGroupView runs. A missing "type" extra stores 0.
		if (requestCode == 12 && resultCode == RESULT_OK) {
			if (null != data) {
				int result = data.getIntExtra("type", 0);
				mGroupInfo.setCheck(result);
			}
		} else if (requestCode == 111 && resultCode == 111) {
			// The report dialog returned 111, so the viewer's attention is toggled as if the
			// button had been pressed.
			onGroupAttention(null);
		} else {
			// Every other result is forwarded to the fragment creator so the tab fragments receive
			// it.
			mFragmentCreator.addOnActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Runs on the shared executor. It loads the profile, saves the group's chat ID, name and
	 * avatar through the chat mediator, then posts the profile to mHandler.
	 */
	private class GetGroupInfoRunnable implements Runnable {
		@Override
		public void run() {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_GET_GROUP_INFO;
			try {
				GroupProfileInfo gpi = groupMediator.getGroupProfile(userId, groupId, inviteUid);
				GroupInfo gi = gpi.getGroupInfo();
				// The chat info is saved before the message is posted, so the chat opened after a
				// join can find the group locally.
				chatMediator.saveGroupChatInfo(gi.getGroupID(), gi.getNickname(), gi.getAvatar(), 0, 0);
				msg.obj = gpi;
				msg.arg1 = 0;
			} catch (MCException e) {
				// Only MCException is caught; its code becomes arg1, and the handler turns it into
				// a toast or the dissolved-group dialog.
				e.printStackTrace();
				msg.arg1 = e.getCode();
			}
			mHandler.sendMessage(msg);
		}
	}

	private class SendFocusGroupRunnable implements Runnable {
		@Override
		public void run() {
			Message msg = mHandler.obtainMessage();
			try {
				// The message code records which call was made, so the handler toasts the matching
				// result and flips isFocused.
				if (isFocused) {
					msg.what = MSG_GROUP_CALCEL_INFO;
					groupMediator.cancelFocusGroup(userId, groupId);
				} else {
					msg.what = MSG_GROUP_FAV_INFO;
					groupMediator.focusGroup(userId, groupId);
				}
				msg.arg1 = 0;
			} catch (MCException e) {
				e.printStackTrace();
				msg.arg1 = e.getCode();
			}
			mHandler.sendMessage(msg);
		}
	}

	private class SendApplyJoinGroupRunnable implements Runnable {
		@Override
		public void run() {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_JOIN_GROUP_INFO;
			try {
				// Applies without a reason (empty string) and passes the invite ID, which
				// onJoinGroup used to pick this path.
				groupMediator.applyJoinGroup(userId, groupId, "", inviteUid);
				msg.arg1 = 0;
			} catch (MCException e) {
				e.printStackTrace();
				msg.arg1 = e.getCode();
			}
			mHandler.sendMessage(msg);
		}
	}
}
