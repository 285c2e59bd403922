/*
 * Shows one group's profile and lets the user follow, join, chat in or manage the group.
 * GetGroupInfoRunnable fetches the profile through groupMediator on a worker thread and posts it
 * to mHandler, which stores its parts in fields and calls initView to fill the counters, group
 * details, member grid, creator, activity and role-dependent bottom buttons. Click handlers either
 * start other screens with groupId or the profile, or submit a follow or join runnable to
 * MainApplication's executor; those runnables report back to the same handler through what and
 * arg1. userId and groupId come from initData and every view field from findView, so both must run
 * before any runnable or initView.
 */
package com.belrevex.moca.view.group.groupprofile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.chat.ChatUserBean;
import com.belrevex.moca.model.group.GroupActivityInfo;
import com.belrevex.moca.model.group.GroupInfo;
import com.belrevex.moca.model.group.GroupProfileInfo;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chat.ChattingActivity;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.common.FullHeightGridView;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.group.GroupMemberManageActivity;
import com.belrevex.moca.view.group.GroupProfileMemberAdapter;
import com.belrevex.moca.view.group.GroupReportDialogActivity;
import com.belrevex.moca.view.group.GroupSettingActivity;
import com.belrevex.moca.view.group.GroupValidateInfoActivity;
import com.belrevex.moca.view.group.LocationMapActivity;
import com.belrevex.moca.view.groupactivities.GroupActivityFriendActivity;
import com.belrevex.moca.view.groupactivities.GroupActivityHistoryList;
import com.belrevex.moca.view.groupactivities.GroupPublishActivity;
import com.belrevex.moca.view.setting.profile.OtherProfileImage;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.vip.VIPShowUtils;

import java.util.ArrayList;

public class GroupIntroduceFragement extends GroupProfileFragment {
    /**
     * Values for Message.what: each runnable sets one before posting, and the handler switches on
     * it to pick the follow-up work.
     */
    private static final int MSG_GET_GROUP_INFO = 1;
    private static final int MSG_GROUP_FAV_INFO = 2;
    private static final int MSG_GROUP_CALCEL_INFO = 3;
    private static final int MSG_JOIN_GROUP_INFO = 4;
    
    private ImageView loadingImageView, groupAvatarImg;// 加载视图
    private ImageView groupValidatingImageView;// 正在验证中的群资料界面
    private ImageView groupJoinImageView, groupAttentionImageView, groupChattingImageView;// 群成员入群/拉关注,群聊
    private ImageView groupSettingImageView, groupActivitiesImageView;
    private FrameLayout topViewFrameLayout;// 顶层视图
    private OtherProfileImage activityAvatarImageView;
     
    private TextView fansTextView, visiteTextView,dateTextView,groupProfileVisitnum,groupProfileFunsnum;// groupProfileVisitnum访问,groupProfileFunsnum粉丝数

    private ViewPager viewPager;
    /** 成员 */
    private FullHeightGridView memberGridView;
    private ImageView avatarImageView, vipImageView, sexImageView;
    private TextView groupNumTextView, groupUidTextView, districtTextView,addressTextView;
    private TextView nicknameTextView, ageTextView;
    private RelativeLayout loadingRelativeLayout, dynamicRelativeLayout, groupMemberRelativeLayout;// loadingRelativeLayout加载视图
    private LinearLayout inviteLinearLayout;// 邀请好友视图
    private RelativeLayout fansVisiteLayout;// 群资料中的粉丝视图布局
    private User mUser;
    /**
     * Follow state shared across threads: SendFocusGroupRunnable reads it to choose follow or
     * cancel, the handler flips it after a successful call, and setFocusView turns it into the
     * icon.
     */
    private boolean isFocused;
    /**
     * Set in initView from isPassedStatus; while false the bottom bar shows only the validating
     * image, the group uid is replaced by placeholder text and the member and dynamic sections are
     * hidden.
     */
    private boolean isGroupValidated;// 群状态
    /**
     * When true, onJoinGroup opens GroupValidateInfoActivity instead of submitting the join
     * request directly.
     */
    private boolean isJoinGroupValidate;// 加群规则
    /**
     * Replaced by the fetched profile's list on load, so it may become null; initView checks for
     * that before building the grid, and refreshView appends to it.
     */
    private ArrayList<Person> groupMembers = new ArrayList<Person>();
    private Person groupCreator;
    private GroupProfileInfo mGroupProfileInfo;
    private GroupInfo mGroupInfo;
    private String userId;
    /**
     * Set in initData from the "GROUP_UID" argument and passed to every mediator call and started
     * screen.
     */
    private String groupId;
    private TextView activityName, activityNum;// 群活动
    private GroupActivityInfo mGroupActivityInfo;// 群活动信息
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so the
     * worker runnables post here and all view updates happen on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Dismissed for every message, success or failure, because onJoinGroup and
            // onGroupAttention show the dialog before submitting their runnables.
            ProgressDialogHelper.dismiss();
            // Runnables leave arg1 at 0 on success and put the MCException code there on failure,
            // so any non-zero value goes to the error branch.
            if (msg.arg1 == 0) {
                switch (msg.what) {
                    case MSG_GET_GROUP_INFO:
                        loadingRelativeLayout.setVisibility(View.GONE);
                        mGroupProfileInfo = (GroupProfileInfo) msg.obj;
                        mGroupInfo = mGroupProfileInfo.getGroupInfo();
                        groupCreator = mGroupProfileInfo.getOwner();
                        groupMembers = mGroupProfileInfo.getGroupMembers();
                        mGroupActivityInfo = mGroupProfileInfo.getGroupActivityInfo();
                        loadingRelativeLayout.setVisibility(View.GONE);
                        // initView reads mGroupInfo, groupCreator, groupMembers and
                        // mGroupActivityInfo, so all of them are assigned first.
                        initView();
                        break;
                    case MSG_GROUP_FAV_INFO:
                        ToastUtil.showToast("已关注",mContext);
                        // Flips only after the server call succeeded, so the icon changes only
                        // then; for example false becomes true and setFocusView swaps in the
                        // cancel-attention icon.
                        isFocused = !isFocused ? true : false;
                        setFocusView();
                        break;
                    case MSG_GROUP_CALCEL_INFO:
                        ToastUtil.showToast("已取消关注",mContext);
                        isFocused = !isFocused ? true : false;
                        setFocusView();
                        break;
                    case MSG_JOIN_GROUP_INFO:
                        // The view is updated locally by refreshView instead of fetching the
                        // profile again.
                        refreshView();
                        break;
                    default:
                        break;
                }
            } else {
                // 群组已解散
                if (msg.arg1 == -64) {
                    // For the code -64 a counting-down dialog closes the host activity, and the
                    // loading layout is made visible so the profile content stays covered until
                    // then.
                    MyTipsDialog.showCloseCountTipsDialog(mContext,
                        "该群组已解散", new MyTipsDialog.CountCloseTips() {
                            @Override
                            public void onCountClose() {
                                mGroupProfileActivity.finish();
                            }
                        });
                    loadingRelativeLayout.setVisibility(View.VISIBLE);
                } else {
                    // Any other failure is reported by its code and the loading layout is hidden,
                    // leaving whatever the views showed before.
                    ToastUtil.showErrorToast(msg.arg1, mContext);

                    loadingRelativeLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching the inflated view to the fragment framework.
        return inflater.inflate(R.layout.group_activity_fragment__introduce, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Bundle bundle = getArguments();
        // If getUser returns null, mUser keeps its previous value; refreshView reads mUser's
        // avatar and video auth.
        if (userMediator.getUser() != null) {
            mUser = userMediator.getUser();
        }
        userId = userMediator.getUserId();
        if (bundle != null) {
            groupId = bundle.getString("GROUP_UID");
        }
    }

    /**
     * 刷新视图，当申请加入群成功后调用
     */
    private void refreshView() {
        // The role is set to 0 and the member count raised by one, for example 12 to 13, which
        // setGroupInfoView then shows as "13/number" when initView runs below.
        mGroupProfileInfo.setRole(0);
        mGroupProfileInfo.setCount((mGroupProfileInfo.getCount() + 1));
        // The grid shows at most four members, so the current user is appended only while fewer
        // than four are held: with 3 the list grows to 4, with 5 it stays unchanged.
        if (groupMembers.size() < 4) {
            Person person = new Person();
            person.setAvatar(mUser.getAvatar());
            person.setVideoAuth(mUser.getVideoAuth());
            person.setRole(0);
            groupMembers.add(person);
        }
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // The flags must be read before the calls below, which branch on them;
        // setBottombarViewByTypeView may call setFocusView, which reads isFocused.
        // A join rule (check) of 0 asks for a reason.
        isJoinGroupValidate = mGroupInfo.isCheck() == 0;
        isFocused = mGroupProfileInfo.isFocusd();
        isGroupValidated = mGroupInfo.isPassedStatus();
        setBottombarViewByTypeView();
        setGroupViewByValidateView();
        setGroupInfoView();
        initTopView();

        // With a null or empty member list no adapter is set here, so the grid keeps whatever it
        // held before.
        if ((groupMembers != null) && (groupMembers.size() > 0)) {
            ArrayList<Person> list = new ArrayList<Person>();
            for (int i = 0; i < groupMembers.size(); i++) {
                // Only the first four members are collected; with more than four the loop
                // stops here, and the adapter, creator and activity views are still set.
                if (i < 4) {
                    list.add(groupMembers.get(i));
                } else {
                    break;
                }
            }

            memberGridView.setAdapter(new GroupProfileMemberAdapter(mContext, groupMembers, memberGridView, true));
        }

        // initCreatorView dereferences groupCreator, so the fetched profile must carry an owner.
        initCreatorView();
        setGroupActivityView();
    }
    
    /**
     * 初始化布局
     */
    private void initTopView() {
        // The count is wrapped in a font tag so Html.fromHtml colours only the number; the plain
        // counts are written separately to the two numeric views below.
        String fansspanned = "粉丝：<font color='#EBAC1F'>" + mGroupProfileInfo.getFan_count() + "</font>";
        String visitspanned = "访问量：<font color='#EBAC1F'>" + mGroupProfileInfo.getVisit_count() + "</font>";
        fansTextView.setText(Html.fromHtml(fansspanned));
        visiteTextView.setText(Html.fromHtml(visitspanned));
        groupProfileFunsnum.setText(String.valueOf(mGroupProfileInfo.getFan_count()));
        groupProfileVisitnum.setText(String.valueOf(mGroupProfileInfo.getVisit_count()));
        
        // The avatar view is sized from width and height carried in the profile before the image
        // is loaded into it.
        ViewGroup.LayoutParams layoutParams = groupAvatarImg.getLayoutParams();
        layoutParams.width = mGroupProfileInfo.getWidth();
        layoutParams.height = mGroupProfileInfo.getHeight();
        groupAvatarImg.setLayoutParams(layoutParams);
        String groupAvatar = ImageUrlUtil.getHeadAvatarUrl(mGroupInfo.getGroupID(), mGroupInfo.getAvatar());
        groupAvatarImg.setTag(groupAvatar);
        // Loads with placeholder 0, unlike the creator avatar, which uses avatar_default.
        ImageManager.getInstance().displayImageAt(groupAvatar, groupAvatarImg, 0);
    }

    /**
     * 寻找控件
     * 
     * @param view
     */
    private void findView(View view) {
        // Must run on the inflated layout before initView or any click handler, since those read
        // these fields without null checks.
        topViewFrameLayout = (FrameLayout) view.findViewById(R.id.layout_group_top_view);
        topViewFrameLayout.setBackgroundColor(mContext.getResources().getColor(R.color.black));
        groupAvatarImg = (ImageView) view.findViewById(R.id.img_group_avatar);
        fansVisiteLayout = (RelativeLayout) view.findViewById(R.id.layout_fans_visite);
        fansVisiteLayout.setVisibility(View.VISIBLE);
        fansTextView = (TextView) view.findViewById(R.id.tv_fans_num);
        visiteTextView = (TextView) view.findViewById(R.id.tv_visite_num);
        groupProfileVisitnum = (TextView) view.findViewById(R.id.group_profile_visitnum);
        groupProfileFunsnum = (TextView) view.findViewById(R.id.group_profile_funsnum);
        groupUidTextView = (TextView) view.findViewById(R.id.group_profile_uid);
        districtTextView = (TextView) view.findViewById(R.id.group_profile_district);
        addressTextView = (TextView) view.findViewById(R.id.group_profile_address);
        dateTextView = (TextView) view.findViewById(R.id.groupr_profile_profession);
        
        groupNumTextView = (TextView) view.findViewById(R.id.group_member_num_txt);
        memberGridView = (FullHeightGridView) view.findViewById(R.id.group_profile_grid);
        activityAvatarImageView = (OtherProfileImage) view.findViewById(R.id.other_profile_dynamic_frame1);
        activityName = (TextView) view.findViewById(R.id.other_profile_dynamic_info_txt);
        activityNum = (TextView) view.findViewById(R.id.other_profile_dynamic_count);

        dynamicRelativeLayout = (RelativeLayout) view.findViewById(R.id.group_dynamic_relativeLayout);
        groupMemberRelativeLayout = (RelativeLayout) view.findViewById(R.id.group_member_rela);
        inviteLinearLayout = (LinearLayout) view.findViewById(R.id.invite_linearLayout);

        loadingRelativeLayout = (RelativeLayout) view.findViewById(R.id.other_profile_loading_rela);
        loadingImageView = (ImageView) view.findViewById(R.id.other_profile_loading_img);

        nicknameTextView = (TextView) view.findViewById(R.id.nickName_tv);
        sexImageView = (ImageView) view.findViewById(R.id.group_sex_imageView);
        vipImageView = (ImageView) view.findViewById(R.id.vipImageView);
        avatarImageView = (ImageView) view.findViewById(R.id.avatar_layout);
        viewPager = (ViewPager) view.findViewById(R.id.other_profile_viewPager);
        ageTextView = (TextView) view.findViewById(R.id.group_age_textView);
    }

    /**
     * 群信息布局
     */
    private void setGroupInfoView() {
        // The real group id is shown only once the group has passed validation; otherwise fixed
        // placeholder text is shown.
        if (isGroupValidated) {
            groupUidTextView.setText(mGroupInfo.getGroupID());
        } else {
            groupUidTextView.setText("审核通过后显示");
        }
        addressTextView.setText(mGroupInfo.getAddress());
        // The district view is filled with the group's introduce text.
        districtTextView.setText(mGroupInfo.getIntroduce());
        dateTextView.setText(mGroupInfo.getCreateTime());
        // Shown as current members over the capacity from getNumber, for example 13 and 50 give
        // "13/50".
        groupNumTextView.setText(mGroupProfileInfo.getCount() + "/" + mGroupInfo.getNumber());
    }

    /**
     * 根据验证信息设置群聊资料界面
     */
    private void setGroupViewByValidateView() {
        // 未进行群审核
        if (!isGroupValidated) {
            // Sections are only hidden here; nothing in this method makes them visible again, so a
            // validated group keeps their layout visibility.
            dynamicRelativeLayout.setVisibility(View.GONE);
            groupMemberRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 根据群类型,设置底部按钮布局
     */
    private void setBottombarViewByTypeView() {
        if (!isGroupValidated) {
            groupValidatingImageView.setVisibility(View.VISIBLE);
            inviteLinearLayout.setVisibility(View.GONE);
        } else {
            groupValidatingImageView.setVisibility(View.GONE);
            // 陌生人
            if (mGroupProfileInfo.getRole() == Person.GROUP_VISITOR) {
                groupJoinImageView.setVisibility(View.VISIBLE);
                groupAttentionImageView.setVisibility(View.VISIBLE);
                groupChattingImageView.setVisibility(View.GONE);
                groupActivitiesImageView.setVisibility(View.GONE);
                groupSettingImageView.setVisibility(View.GONE);
                setFocusView();
                inviteLinearLayout.setVisibility(View.GONE);
            }// 群主
            else if (mGroupProfileInfo.getRole() == Person.GROUP_MASTER) {
                groupJoinImageView.setVisibility(View.GONE);
                groupChattingImageView.setVisibility(View.VISIBLE);
                groupActivitiesImageView.setVisibility(View.VISIBLE);
                groupAttentionImageView.setVisibility(View.GONE);
                groupSettingImageView.setVisibility(View.VISIBLE);
                inviteLinearLayout.setVisibility(View.VISIBLE);
            }
            else if (mGroupProfileInfo.getRole() == Person.GROUP_MANAGER) {
                groupJoinImageView.setVisibility(View.GONE);
                groupChattingImageView.setVisibility(View.VISIBLE);
                groupActivitiesImageView.setVisibility(View.VISIBLE);
                groupAttentionImageView.setVisibility(View.GONE);
                groupSettingImageView.setVisibility(View.VISIBLE);
                inviteLinearLayout.setVisibility(View.VISIBLE);
            }// 成员
            else if (mGroupProfileInfo.getRole() == Person.GROUP_MEMBER) {
                groupJoinImageView.setVisibility(View.GONE);
                groupActivitiesImageView.setVisibility(View.GONE);
                groupAttentionImageView.setVisibility(View.GONE);
                groupChattingImageView.setVisibility(View.VISIBLE);
                groupSettingImageView.setVisibility(View.VISIBLE);
                inviteLinearLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置关注
     */
    private void setFocusView() {
        if (isFocused) {
            groupAttentionImageView.setImageResource(R.drawable.icon_group_cancel_attention);
        } else {
            groupAttentionImageView.setImageResource(R.drawable.icon_group_attention);
        }
    }

    /**
     * 群活动布局
     */
    private void setGroupActivityView() {
        // The activity row is filled only when both name and avatar are non-empty; otherwise its
        // views keep their layout state.
        if ((mGroupActivityInfo != null) && (!TextUtils.isEmpty(mGroupActivityInfo.getActName()))
                && (!TextUtils.isEmpty(mGroupActivityInfo.getAvatar()))) {
            activityAvatarImageView.setVisibility(View.VISIBLE);
            activityAvatarImageView.showImageView(2, mGroupActivityInfo.getAvatar());
            activityName.setText(mGroupActivityInfo.getActName());
            // The shown number is the profile's group activity count, not a field of the activity
            // itself.
            activityNum.setText(String.valueOf(mGroupProfileInfo.getGroupActNum()));
        }
    }

    /**
     * 群主视图
     */
    private void initCreatorView() {
        // The creator's nickname is passed through ExpressionUtil before display.
        nicknameTextView.setText(ExpressionUtil.getExpressionString(mContext, groupCreator.getNickName(), false));
        VIPShowUtils.showVipMark(groupCreator.getVipLevel(), vipImageView);
        // Appending an empty string turns the numeric age into text for setText.
        ageTextView.setText(groupCreator.getAge() + "");
        // SEX_FEMALE shows the female icon; every other value shows the male icon.
        sexImageView.setImageResource(groupCreator.getSex() == Person.SEX_FEMALE ? R.drawable.setting_img_female : R.drawable.setting_img_male);
        avatarImageView.setTag(groupCreator.getAvatar());
        ImageManager.getInstance().displayImageAt(ImageUrlUtil.getHeadAvatarUrl(groupCreator.getUid(), groupCreator.getAvatar()), avatarImageView,
                R.drawable.avatar_default);
    }

    /**
     * 群举报
     * 
     * @param v
     */
    public void onGroupProfileReportClick(View v) {
        Intent intent = new Intent(mContext, GroupReportDialogActivity.class);
        // The report screen gets the id from mGroupInfo, so this needs the profile to be loaded.
        intent.putExtra("GROUP_REPORT_ID", mGroupInfo.getGroupID());
        startActivity(intent);
    }

    /**
     * 群聊邀请好友参与
     * 
     * @param v
     */
    public void onInviteOthers(View v) {
        Intent intent = new Intent(mContext, GroupActivityFriendActivity.class);
        // Tells the shared friend picker that the invitation is for a group, identified by
        // groupId.
        intent.putExtra("group_or_activity", GroupActivityFriendActivity.TYPE_GROUP);
        intent.putExtra("group_id", groupId);
        startActivity(intent);
    }

    /**
     * 群成员列表
     * 
     * @param v
     */
    public void onTurn2GroupMemberActivity(View v) {
        // Does nothing until the profile has loaded; the member screen gets the viewer's role to
        // decide what it allows.
        if (mGroupProfileInfo != null) {
            Intent intent = new Intent(mContext, GroupMemberManageActivity.class);
            intent.putExtra("GROUP_ROLE_KEY", mGroupProfileInfo.getRole());
            intent.putExtra("GROUP_ID_KEY", groupId);
            startActivity(intent);
        }
    }

    /**
     * 进群聊
     * 
     * @param v
     */
    public void onEntryGroupChatting(View v) {
        Intent intent = new Intent(mContext, ChattingActivity.class);
        // Chat opens only after load; the chat partner is built from the group's chat id, group
        // id, nickname and avatar, and the whole profile is passed along as GROUP_SETTING_KEY.
        if (mGroupInfo != null) {
            intent.putExtra("KEY_CHATUSER", new ChatUserBean(mGroupInfo.getHxID(), mGroupInfo.getGroupID(), mGroupInfo.getNickname(), mGroupInfo
                    .getAvatar(), 0, VIPLevel.NOTVIP, true));
            intent.putExtra("GROUP_SETTING_KEY", mGroupProfileInfo);
            startActivity(intent);
        }
    }

    /**
     * 群活动
     * 
     * @param v
     */
    public void onEntryGroupActivities(View v) {
        // Opens the activity history list with the group id, the viewer's role and two flags
        // derived from the loaded profile.
        Intent groupActivitiesIntent = new Intent(mContext, GroupActivityHistoryList.class);
        groupActivitiesIntent.putExtra("GROUP_ID", groupId);
        // GROUP_LEAD is true only for the master. GROUP_ONLY_ONE is true when getPublishGroupAct()
        // is 0, the same value onPublishActivities treats as an activity already open for sign-up.
        groupActivitiesIntent.putExtra("GROUP_LEAD", (mGroupProfileInfo.getRole() == Person.GROUP_MASTER) ? true
                : false);
        groupActivitiesIntent.putExtra("GROUP_ONLY_ONE", ((mGroupProfileInfo.getPublishGroupAct() == 0) ? true : false));
        groupActivitiesIntent.putExtra("GROUP_ROLE", mGroupProfileInfo.getRole());
        startActivity(groupActivitiesIntent);
    }

    /**
     * 发布群活动
     * 
     * @param v
     */
    public void onPublishActivities(View v) {
        // Only the master may publish, and only while getPublishGroupAct() is not 0; 0 means an
        // activity is already open for sign-up.
        if (mGroupProfileInfo.getRole() == Person.GROUP_MASTER) {
            // For example a master with getPublishGroupAct() of 0 gets the sign-up toast, with any
            // other value the publish screen opens.
            if (mGroupProfileInfo.getPublishGroupAct() == 0) {
                ToastUtil.showToast("已经有一个活动正在报名中",mContext);
            } else {
                Intent intent = new Intent(mContext, GroupPublishActivity.class);
                intent.putExtra("group_profile_info_id", groupId);
                startActivity(intent);
            }
        } else {
            ToastUtil.showToast("您不是群主，无法发布活动",mContext);
        }
    }

    /**
     * 加入群操作
     * 
     * @param v
     */
    public void onJoinGroup(View v) {

        // Checks run in order: the user's own group quota first, then whether the group is full,
        // then the join rule; for example 6 joined of a maximum of 6 stops at the first toast even
        // if the group has room.
        if (mGroupProfileInfo.getJoinGroupCount() >= mGroupProfileInfo.getMaxGroupCount()) {
            ToastUtil.showToast("目前仅能加入6个群组",mContext);
        } else if (mGroupProfileInfo.getCount() >= mGroupProfileInfo.getGroupInfo().getNumber()) {
            ToastUtil.showToast("该群已满，快去联系群主求收留吧~",mContext);
        } else if (isJoinGroupValidate) {
            Intent intent = new Intent(mContext, GroupValidateInfoActivity.class);
            intent.putExtra("GROUP_ID", groupId);
            intent.putExtra("JOINED_GROUP_NUM", mGroupProfileInfo.getJoinGroupCount());
            intent.putExtra("JOINED_GROUP_TOTAL_NUM", mGroupProfileInfo.getMaxGroupCount());
            startActivity(intent);
        } else {
            // The dialog shown here is dismissed by mHandler when SendApplyJoinGroupRunnable posts
            // its result.
            ProgressDialogHelper.show(getString(R.string.common_wait), mContext);
            MainApplication.getExecutor().submit(new SendApplyJoinGroupRunnable());
        }
    }

    /**
     * 地址定位按钮
     * 
     * @param v
     */
    public void onAddressClick(View v) {
        // Guards on mGroupProfileInfo while reading mGroupInfo, which the handler assigns in the
        // same step, so both are set together.
        if (mGroupProfileInfo != null) {
            Intent intent = new Intent(mContext, LocationMapActivity.class);
            intent.putExtra("latitude", Double.valueOf(mGroupInfo.getLat()));
            intent.putExtra("longitude", Double.valueOf(mGroupInfo.getLng()));
            intent.putExtra("locationName", mGroupInfo.getAddress());
            mContext.startActivity(intent);
        }
    }

    /**
     * Opens the creator's personal profile by uid, so this needs groupCreator from the loaded
     * profile.
     */
    public void onTurn2OtherProfile(View v) {
        Intent intent = new Intent(mContext, PersonageProfileActivity.class);
        intent.putExtra("o_uid", groupCreator.getUid());
        startActivity(intent);
    }

    /**
     * The runnable decides between follow and cancel from isFocused at the moment it runs.
     */
    public void onGroupAttention(View v) {
        ProgressDialogHelper.show(getString(R.string.common_wait), mContext);
        MainApplication.getExecutor().submit(new SendFocusGroupRunnable());
    }

    public void onGroupSetting(View v) {
        Intent intent = new Intent(mContext, GroupSettingActivity.class);
        intent.putExtra("GROUP_SETTING_KEY", mGroupProfileInfo);
        // Started for a result with request code 12, handing over the whole loaded profile.
        startActivityForResult(intent, 12);
    }

    /**
     * Runs on a worker thread: fetches the profile with an empty third argument, saves the group's
     * nickname and avatar through chatMediator, then posts the profile to mHandler.
     */
    private class GetGroupInfoRunnable implements Runnable {
        @Override
        public void run() {
            // obtainMessage sets mHandler as the target, so sendMessage below delivers it to
            // handleMessage.
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_GET_GROUP_INFO;
            try {
                GroupProfileInfo groupProfileInfo = groupMediator.getGroupProfileInfo(userId, groupId, "");
                GroupInfo groupInfo = groupProfileInfo.getGroupInfo();
                // The chat-user record is saved before posting; if either call throws, no profile
                // is attached to the message.
                chatMediator.saveChatUserInfo(groupInfo.getGroupID(), groupInfo.getNickname(), groupInfo.getAvatar(), 0,
                        0);
                msg.obj = groupProfileInfo;
                msg.arg1 = 0;
            } catch (MCException e) {
                e.printStackTrace();
                // On failure obj stays unset and arg1 holds the error code, so the handler takes
                // its error branch instead of reading the profile.
                msg.arg1 = e.getCode();
            }
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Follows or unfollows on a worker thread and reports success or the error code to mHandler.
     */
    private class SendFocusGroupRunnable implements Runnable {
        @Override
        public void run() {
            Message msg = mHandler.obtainMessage();
            try {
                // what is set before the call, so a failure still reports which action was
                // attempted.
                if (isFocused) { // 取消关注
                    msg.what = MSG_GROUP_CALCEL_INFO;
                    groupMediator.cancelFocusGroup(userId, groupId);
                } else {// 关注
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
    };

    /**
     * Sends the join request on a worker thread; on success the handler calls refreshView instead
     * of fetching again.
     */
    private class SendApplyJoinGroupRunnable implements Runnable {
        @Override
        public void run() {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_JOIN_GROUP_INFO;
            try {
                // Both extra arguments are empty strings here; the reason-asking path goes through
                // GroupValidateInfoActivity instead.
                groupMediator.applyJoinGroup(userId, groupId, "", "");
                msg.arg1 = 0;
            } catch (MCException e) {
                e.printStackTrace();
                msg.arg1 = e.getCode();
            }
            mHandler.sendMessage(msg);
        }
    };
}
