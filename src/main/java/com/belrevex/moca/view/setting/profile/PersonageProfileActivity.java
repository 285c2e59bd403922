/*
 * Shows a user's profile for the uid in the "o_uid" extra, which may be the signed-in user's own.
 * The screen has a photo pager with indicator dots, material and dynamic tabs, and a bottom bar
 * for greeting, sending flowers, following or chatting. Network work runs as Runnables on
 * MainApplication's executor, and each one posts a Message to MyHandler. MyHandler dismisses the
 * progress indicators, then binds data, shows a toast or finishes with RESULT_BASE. nearByPeople
 * is the shared profile state: GetUserInfoTask loads it, bindData renders it, and FollowTask and
 * onActivityResult update its follow flags before refreshOtherBottomTab redraws the bar. initData
 * relies on the views and otherUid that initView sets.
 */
package com.belrevex.moca.view.setting.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.SystemConfig;
import com.belrevex.moca.core.FullScreenProgress;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.FriendMediator;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.NearbyMediator;
import com.belrevex.moca.mediator.RecommendMediator;
import com.belrevex.moca.mediator.ReportMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.chat.ChatUserBean;
import com.belrevex.moca.model.chat.FlowerMsg;
import com.belrevex.moca.model.friendRing.TLDynamic;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.model.nearby.NearbyPeaple;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.util.BaseHandler;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.LogUtils;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.base.RunwayBaseFragmentActivity;
import com.belrevex.moca.view.chat.ChattingActivity;
import com.belrevex.moca.view.chat.ChattingReportActivity;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.chatedit.FlowerSendViewDimBg;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.dynamic.CommentsActivity;
import com.belrevex.moca.view.dynamic.DynamicDetailActivity;
import com.belrevex.moca.view.dynamic.PublishDialogActivity;
import com.belrevex.moca.view.find.CusDialogView;
import com.belrevex.moca.view.find.CusDialogView.DialogListener;
import com.belrevex.moca.view.setting.SayHiPopupView;
import com.belrevex.moca.view.setting.TipsUtils;
import com.belrevex.moca.view.setting.VideoSplashActivity;
import com.belrevex.moca.view.setting.friends.FavBean;
import com.belrevex.moca.view.timeline.FlowerSendPopupView;
import com.belrevex.moca.view.video.PlayVideoManager;
import com.belrevex.moca.view.viewimage.ViewImagesChatActivity;
import com.belrevex.moca.view.vip.VIPActivity;
import com.belrevex.moca.view.widget.fragmentswicher.FragmentArrayPagerAdapter;
import com.belrevex.moca.view.widget.fragmentswicher.FragmentSwitcher;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshZoomBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshZoomScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener for the two tab headers. It implements IFlowerSendCallback so the
 * flower popup opened in onClickSendFlower can report the chosen flower type and count back
 * through sendFlowers.
 */
public class PersonageProfileActivity extends RunwayBaseFragmentActivity
        implements OnClickListener, FlowerSendViewDimBg.IFlowerSendCallback {
    /**
     * Result code set after each successful report, blacklist, follow change and greeting. It is
     * also the offset subtracted from the report screen's result code to get the report type
     * passed to ReportTask.
     */
    public static final int RESULT_BASE = 239;
    public static final int REQUEST_CODE_ACTIVITIES = 2;
    public static final int FOLLOW_RESULT = 239;

    public static final String TAG = "PersonageProfileActivity";
    /**
     * Values carried in arg2 of an MSG_FOLLOW_SUCCESS message, telling the handler whether the
     * follow was removed or added. They overlap numerically with the msg.what codes below but
     * travel in a different field.
     */
    private static final int DEL_FRIEND = 1;
    private static final int ADD_FRIEND = 2;
    /**
     * msg.what codes the background tasks use so MyHandler can pick the success branch. MSG_SAYHI
     * is shared by all three greeting kinds, which are told apart by arg2.
     */
    private static final int MSG_REPORT = 1;
    private static final int MSG_ADDBLACK = 2;
    private static final int MSG_GETINFO_SUCCESS = 3;
    private static final int MSG_FOLLOW_SUCCESS = 4;
    public static final int MSG_SAYHI = 5;

    /**
     * Greeting kinds passed to SendSayHiTask and echoed back in arg2 of the MSG_SAYHI message.
     */
    private static final int SAYHI = 0;
    private static final int SAYHI_VIDEO = 1;
    private static final int SAYHI_FLOWER = 2;
    /**
     * Intent extra holding the uid of the profile to show; it is read in initView and again in
     * onNewIntent.
     */
    public static final String O_UID = "o_uid";
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. REQUEST_REPORT is
     * used both by the right title button and by onClickReport.
     */
    public static final int REQUEST_REPORT = 0;
    public static final int REQUEST_TIMELINE = 1;
    public static final int REQUEST_CHATTING = 2;
    // 恋聊相关属性
    private ImageView[] images;
    private TextView nicknameTextView;
    private ViewPager viewPager;
    private ImageButton videoVip;
    /**
     * Static so the static MyHandler can reach it without going through the activity reference; it
     * is assigned in initMediator.
     */
    private static UserMediator userMediator;//用户数据服务
    private FriendMediator friendMediator; // 好友数据服务
    private ReportMediator reportMediator;
    private ChatMediator chatMediator;
    private NearbyMediator nearByMediator;
    private LocationMediator mapLocMediator;
    private RecommendMediator recommentMediator;
    private PlayVideoManager manager;
    /**
     * uid of the profile shown; the follow, report, blacklist and greeting tasks all target this
     * id.
     */
    private String otherUid;
    private ViewGroup group;
    private ImageView[] imageTips;
    /**
     * Pager image URLs built by addAllDefaultImage, with the avatar URL first when there is one.
     */
    private String[] imageUrls;
    private UserUpdateBroadcastReceiver uuBroadcastReceiver = null;
    private ImageView imgReport;
    /**
     * Which tab is showing. onClick sets it to MATERIAL or DYNAMIC, and the pull-up listener uses
     * it to pick which fragment loads more. updateNickNameAndFlowerCount rewrites the title only
     * while it is MATERIAL.
     */
    private String ShowTabType = "MATERIAL";//查看当前显示哪个页面
    private PersonageMaterialFragment materialFragment;
    private PersonageDynamicFragment dynamicFragment;
    private PersonageGroupFragment groupFragment;
    PullToRefreshZoomScrollView scrollView;

    private RelativeLayout tabMaterial;
    private RelativeLayout tabDynamic;
    private View newDynamic;
    private LinearLayout pTab;

    private TextView tvMaterial;
    private View lineMaterial;
    private TextView tvDynamic;
    private View lineDynamic;

    /**
     * Non-null while a greeting request is in flight. onClickSayHi and onClickSendFlower start
     * nothing while it is set. MyHandler clears it when the MSG_SAYHI result arrives, whether the
     * request succeeded or failed.
     */
    private SendSayHiTask sendSayHiTask = null;
    /**
     * Loaded profile, null until the first MSG_GETINFO_SUCCESS. Background tasks read it and
     * FollowTask writes its fav and each-other-fav flags, so handlers that may run before loading
     * check it for null.
     */
    private NearbyPeaple nearByPeople;
    private LinearLayout sayhiLinearLayout;
    private LinearLayout chatLinearLayout;
    private LinearLayout favLienar;
    private ImageView favImageView;
    private TextView favTextView;
    /**
     * Static so the dialog built inside the static MyHandler can trigger the flower button with
     * performClick.
     */
    static RelativeLayout flowerLienar;
    private TextView flowerCountText;
    private LinearLayout otherBarLinearLayout;
    private LinearLayout selfBarLinearLayout;

    //Fragment 相关参数
    private FragmentSwitcher mFragmentSwitcher;
    private FragmentArrayPagerAdapter mFragmentAdapter;
    public List<Fragment> fragments = new ArrayList<Fragment>();
    private SayHiPopupView popView;
    private MyTipsDialog dialog;

    /**
     * Set by sendFlowers just before SendSayHiTask is submitted, and read by that task on the
     * worker thread. mFType is the string form: 0 for normal and 1 for lucky flowers.
     */
    FlowerSendViewDimBg.FlowerType mFlowerType;
    int sendFlowerCount = 1;
    String mFType;

    /**
     * Value of the fav and each-other-fav flags that means followed.
     */
    private final int IS_FLLOW = 1;
    /**
     * Current user's flower balance, refreshed from userMediator each time the bottom bar or the
     * flower count is redrawn.
     */
    private int flowerCount = 0;

    private boolean isRefreshNickName = false;

    private Context context = this;
    /**
     * Created at construction so every task can post its result here; it keeps only a weak
     * reference to this activity.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Must run before fillAdapter, which adds the fragments to the adapter created here.
     */
    private void initializeFragmentSwitcher() {
        mFragmentSwitcher = (FragmentSwitcher) this.findViewById(R.id.fragmentswicher_layout);
        mFragmentAdapter = new FragmentArrayPagerAdapter(this.getSupportFragmentManager());
        mFragmentSwitcher.setAdapter(mFragmentAdapter);
    }

    /**
     * List order fixes the switcher positions: material at 0, dynamic at 1 and group at 2.
     * setCurrentItem(0) and setCurrentItem(1) in bindData and onClick rely on this order. Clearing
     * first keeps a second call from adding duplicates to the list.
     */
    private void fillAdapter() {
        fragments.clear();
        materialFragment = new PersonageMaterialFragment();
        dynamicFragment = new PersonageDynamicFragment();
        groupFragment = new PersonageGroupFragment();

        fragments.add(materialFragment);
        fragments.add(dynamicFragment);
        fragments.add(groupFragment);
        mFragmentAdapter.addAll(fragments);
    }

    /**
     * Installs the header, zoom and content layouts into the pull-to-zoom scroll view. initView
     * calls it before looking up views through getPullRootView, because those views live in the
     * layouts installed here.
     */
    private void loadViewForCode() {
        PullToRefreshZoomScrollView scrollView = (PullToRefreshZoomScrollView) findViewById(R.id.scroll_view);
        scrollView.smoothScrollToTopView();

        // 载入Pull Header View
        View headerLayout = LayoutInflater.from(this).inflate(R.layout.activity_profile_personage_head_view, null, false);
        // 载入 Zoom View
        View zoomLayout = LayoutInflater.from(this).inflate(R.layout.activity_profile_personage_zoom_view, null, false);
        // 载入主要内容 View
        View contentLayout = LayoutInflater.from(this).inflate(R.layout.activity_profile_personage_content_view, null, false);

        scrollView.setHeaderView(headerLayout);
        scrollView.setZoomView(zoomLayout);
        scrollView.setScrollContentView(contentLayout);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        Log.e("devlog", " PersonageProfileActivity onNewIntent");
        otherUid = intent.getStringExtra(O_UID);
        LogUtil.error("devlog", "uid : " + otherUid);
        FullScreenProgress.show(getString(R.string.loading), this);
        MainApplication.getExecutor().submit(new GetUserInfoTask());
        // Both branches are set here, unlike in initData, because a previous uid may have left the
        // other bar showing. The self bar is chosen only when the new uid equals the signed-in
        // user's id.
        if (StringUtil.isNotEmpty(otherUid) && otherUid.equals(userMediator.getCurrentUserId())) {
            otherBarLinearLayout.setVisibility(View.GONE);
            selfBarLinearLayout.setVisibility(View.VISIBLE);
        } else {
            otherBarLinearLayout.setVisibility(View.VISIBLE);
            selfBarLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Renders a loaded profile into the title, photo pager, dots, video badge and bottom bar, then
     * selects the material tab and hands the profile to its fragment. It is reached from
     * MSG_GETINFO_SUCCESS, so it runs again after each reload. A null profile only sets a
     * placeholder title.
     */
    @SuppressLint("NewApi")
    public void bindData(NearbyPeaple people) {
        if (people != null) {
            // On one's own profile, this pushes the current user's video state, signature,
            // nickname, avatar and background to userMediator and shows the comments icon on the
            // right. Other users get the more-actions icon, matching the two paths in
            // onRightClick.
            if (people.getUid().equalsIgnoreCase(userMediator.getCurrentUserId())) {
                User user = userMediator.getCurrentUser();

                userMediator.updateProfileFields(user.getVideoAuth(), user.getSignature(),
                        user.getNickName(), user.getAvatar(), user.getBackground_img());

                imgReport.setImageResource(R.drawable.sel_circle_comment);
            } else {
                imgReport.setImageResource(R.drawable.image_view_more);

            }
            // The dot on the dynamic tab shows when the profile has any dynamics; opening that tab
            // hides it again.
            if (people.getDynamicCount() > 0) {
                newDynamic.setVisibility(View.VISIBLE);
            } else {
                newDynamic.setVisibility(View.GONE);
            }
            // Keeps the chat module's copy of this user's hx id, nickname, avatar, video state and
            // VIP level in step with the profile just loaded.
            chatMediator.updateChatUser(people.getHxId(), people.getUid(), people.getNickName(), people.getAvatar(), people.getVideoAuth(), people.getVipLevel().value());
            nicknameTextView.setText(ExpressionUtil.getExpressionString(this, people.getNickName(), false));
            imageUrls = addAllDefaultImage(people.getUid(), people.getAvatar(), people.getFileList());
            showVideoIdentify(people);

            // Reads the nearByPeople field rather than the parameter; the handler assigns that
            // field from the same message before calling bindData.
            refreshOtherBottomTab(nearByPeople.getFav(), nearByPeople.getEachotherFav());

            // Creates one pager image view and one indicator dot per URL. With no URLs both arrays
            // are empty and this call sets no pager adapter.
            int imageSize = imageUrls.length;
            images = new ImageView[imageSize];
            imageTips = new ImageView[imageSize];
            for (int i = 0; i < imageSize; i++) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                images[i] = imageView;
            }

            // Removes the dots from an earlier bind, so a reload after a user-info broadcast does
            // not append a second set.
            if (group != null) {
                group.removeAllViews();
            }

            for (int i = 0; i < imageSize; i++) {
                ImageView imageView = new ImageView(this);

                // Dot 0 starts focused because the pager opens on the first image;
                // setImageBackground moves the focus as pages change.
                if (i == 0) {
                    imageView.setImageResource(R.drawable.chat_page_focused);
                } else {
                    imageView.setImageResource(R.drawable.chat_page_unfocused);
                }
                imageTips[i] = imageView;

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));

                // Margins are raw pixels, 5 on each side of every dot.
                layoutParams.leftMargin = 5;
                layoutParams.rightMargin = 5;
                group.addView(imageView, layoutParams);
            }

            // The pager background is cleared only when there are photos; otherwise the app logo
            // fills the pager.
            if ((imageUrls != null) && (imageUrls.length > 0)) {
                viewPager.setBackground(null);
                OtherProfilePagerAdapter adapter = new OtherProfilePagerAdapter(images, imageUrls);
                viewPager.setAdapter(adapter);
                viewPager.setOnPageChangeListener(new OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int index) {
                        PersonageProfileActivity.this.setImageBackground(index);
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                });
            } else {
                viewPager.setBackground(getResources().getDrawable(R.drawable.moca_logo));
            }


            // Each bind selects the material tab and switches to position 0, whichever tab was
            // open before the reload.
            showMaterial();
            materialFragment.addData(scrollView, people);
            mFragmentSwitcher.setCurrentItem(0);
            LogUtil.error(PersonageProfileActivity.class, "--------------------------------data  bind  end");
        } else {
            nicknameTextView.setText("昵称");
        }
    }

    /**
     * Verified users get the verified badge. The unverified badge appears only on one's own
     * profile, so other unverified users keep the badge hidden as initView left it.
     */
    private void showVideoIdentify(NearbyPeaple people) {
        if (people.getVideoAuth() == Person.VIDEO_AUTH_STATE_PASSED) {
            videoVip.setImageDrawable(getResources().getDrawable(R.drawable.icon_rec_vip));
            videoVip.setVisibility(View.VISIBLE);

        } else {
            if (people.getUid().equals(userMediator.getCurrentUserId())) {
                videoVip.setVisibility(View.VISIBLE);
                videoVip.setImageDrawable(getResources().getDrawable(R.drawable.icon_rec_vip_no));
            }
        }
    }

    /**
     * Verified users open their video as a dynamic detail of type dynamic_auth. Otherwise this goes
     * to the video splash screen and closes the profile.
     */
    public void onVideoPlay(View view) {

        if (nearByPeople.getVideoAuth() == Person.VIDEO_AUTH_STATE_PASSED) {

            if (StringUtil.isEmpty(nearByPeople.getVideo_url())) {
                Toast.makeText(PersonageProfileActivity.this, "未获取到视频路径", Toast.LENGTH_LONG).show();
            } else {
                if (userMediator != null) {
                    // The video opens only when navigateToLogin returns false. The detail screen
                    // gets the signed-in user's uid, this profile's video id and the dynamic_auth
                    // type.
                    if (!userMediator.navigateToLogin(context)) {
                        Intent intent = new Intent(this, DynamicDetailActivity.class);
                        intent.putExtra("userId", userMediator.getCurrentUser().getUid());
                        intent.putExtra("dynamicId", nearByPeople.getVideo_id());
                        intent.putExtra("type", TLDynamic.dynamic_auth);
                        startActivity(intent);
                    }
                }
            }

        } else {
            Intent intent = new Intent(context, VideoSplashActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Marks only the dot at the selected index as focused. Example: with three photos and page 1
     * selected, dot 1 becomes focused and dots 0 and 2 unfocused.
     */
    private void setImageBackground(int selectItems) {
        int size = imageTips.length;
        for (int i = 0; i < size; i++) {
            if (i == selectItems) {
                imageTips[i].setImageResource(R.drawable.chat_page_focused);
            } else {
                imageTips[i].setImageResource(R.drawable.chat_page_unfocused);
            }
        }
    }


    /**
     * Builds the pager URL list: the avatar URL first when the avatar is non-empty, then each file
     * path in order. Example: an avatar and three files give length 4, with the avatar URL at 0
     * and the files at 1 to 3. No avatar and null files give an empty array, and bindData then
     * shows the logo instead of pages.
     */
    private String[] addAllDefaultImage(String uid, String avatar, ArrayList<String> files) {

        String[] imagespath;
        if (StringUtil.isNotEmpty(avatar)) {
            if (files != null) {
                imagespath = new String[files.size() + 1];
            } else {
                imagespath = new String[1];
            }
        } else {
            if (files != null) {
                imagespath = new String[files.size()];
            } else {
                imagespath = new String[0];
            }
        }

        // t stays 0, so the avatar goes to index 0 and the files are shifted by one when an avatar
        // is present.
        int t = 0;
        if (StringUtil.isNotEmpty(avatar)) {
            imagespath[t] = ImageUrlUtil.getAvatarUrl(uid, avatar, null);
            if ((files != null) && (files.size() > 0)) {
                int filesSize = files.size();
                for (int i = 0; i < filesSize; i++) {
                    imagespath[i + 1] = files.get(i);
                }
            }
        } else {
            if ((files != null) && (files.size() > 0)) {
                int filesSize = files.size();
                for (int i = 0; i < filesSize; i++) {
                    imagespath[i] = files.get(i);
                }
            }
        }
        return imagespath;
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    /**
     * Right title button. It continues only when a profile is loaded and navigateToLogin returns
     * false. On one's own profile it opens the all-comments list. For another user, visitors get
     * the login tips dialog and signed-in users get the report screen, whose result
     * onActivityResult handles under REQUEST_REPORT.
     */
    @Override
    public void onRightClick() {
        if (nearByPeople != null && userMediator != null) {
            if (!userMediator.navigateToLogin(context)) {
                if (userMediator != null) {
                    if (nearByPeople.getUid().equalsIgnoreCase(userMediator.getCurrentUserId())) {
                        Intent intent = new Intent(this, CommentsActivity.class);
                        intent.putExtra("comemnt_type", CommentsActivity.CommentsType.ALL_COMMENT.name());
                        startActivity(intent);
                    } else {
                        if (userMediator.isVisitor()) {
                            dialog = MyTipsDialog.showLoginTipsDialog(this);
                        } else {
                            if (nearByPeople != null) {
                                Intent intent = new Intent(this, ChattingReportActivity.class);
                                intent.putExtra("FROM", ChattingReportActivity.FROM_CHAT);
                                // Passes the current follow flag to the report screen; a
                                // CANCELFOLLOW result from that screen runs onFollow.
                                intent.putExtra("FOLLOW", nearByPeople.getFav());
                                startActivityForResult(intent, REQUEST_REPORT);
                                overridePendingTransition(R.anim.activity_slide_in_up,
                                        R.anim.activity_standby);
                            }
                        }
                    }

                }

            }
        }
    }

    /**
     * Bottom bar chat button; it opens chat with no flower message attached.
     */
    public void onChattingClick(View view) {
        startNewActivity(null);
    }

    /**
     * Called by the flower popup with the chosen type and count. It records them for
     * SendSayHiTask, shows a progress dialog and submits a flower greeting, whose result arrives
     * as MSG_SAYHI with arg2 SAYHI_FLOWER.
     */
    @Override
    public void sendFlowers(FlowerSendViewDimBg.FlowerType type, int fNum) {
        mFlowerType = type;
        sendFlowerCount = fNum;
        // Only NORMAL_FLOWER and LUCKY_FLOWER set mFType. Any other type leaves the value from the
        // previous call, which starts as null.
        switch (mFlowerType) {
            case NORMAL_FLOWER:
                mFType = "0";
                break;
            case LUCKY_FLOWER:
                mFType = "1";
                break;
        }
        sendSayHiTask = new SendSayHiTask(nearByPeople, SAYHI_FLOWER);
        ProgressDialogHelper.show("提交中...", this);
        MainApplication.getExecutor().submit(sendSayHiTask);
    }

    /**
     * Releases the screen's resources before the superclass call. The receiver registered in
     * initData is unregistered, the layout is swapped for an empty one, the pager bitmaps are
     * recycled and the image loader's memory cache is cleared.
     */
    @Override
    protected void onDestroy() {
        imageUrls = null;
        viewPager = null;
        ImageLoader.getInstance().clearMemoryCache();
        if (uuBroadcastReceiver != null) {
            this.unregisterReceiver(uuBroadcastReceiver);
        }
        setContentView(R.layout.view_null_layout);
        clearImgMemory();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    /**
     * Static handler that holds the activity only weakly. A task that finishes after the activity
     * is collected finds get() null and only dismisses the progress indicators.
     */
    static class MyHandler extends BaseHandler {
        WeakReference<FragmentActivity> mActivityRefrence;

        MyHandler(FragmentActivity activity) {
            mActivityRefrence = new WeakReference<>(activity);
        }

        @Override
        public void execHandlerMessage(final Message msg) {
            final PersonageProfileActivity activity = (PersonageProfileActivity) mActivityRefrence
                    .get();
            // Both progress indicators are dismissed for every message, success or failure, before
            // the activity is checked.
            FullScreenProgress.dismiss();
            ProgressDialogHelper.dismiss();
            if (activity != null) {
                // A non-zero arg1 is the MCException code from the task. Code -27 shows a closing
                // tips dialog whose callback finishes the activity; any other code goes to the
                // shared error toast.
                if (msg.arg1 != 0) {
                    if (msg.arg1 == -27) {
                        MyTipsDialog.showCloseCountTipsDialog(activity,
                                "此账号已被封", new MyTipsDialog.CountCloseTips() {
                                    @Override
                                    public void onCountClose() {
                                        activity.finish();
                                    }
                                });
                    } else {
                        ToastUtil.showErrorToast(msg.arg1, activity);
                    }
                    // A failed greeting releases the in-flight guard so the user can retry. A
                    // failed flower also leaves the chat that SendSayHiTask entered.
                    if (msg.what == MSG_SAYHI) {
                        activity.sendSayHiTask = null;
                        if (msg.arg2 == SAYHI_FLOWER) {
                            activity.chatMediator.exitChatting();
                        }
                    }
                } else {
                    // arg1 is 0 here, so msg.what selects the success action.
                    switch (msg.what) {
                        case MSG_REPORT:
                            ToastUtil.showToast("举报成功", activity);
                            activity.chatMediator.finishChatting();
                            activity.setResult(RESULT_BASE);
                            activity.finish();
                            break;
                        case MSG_ADDBLACK:
                            ToastUtil.showToast("拉黑成功", activity);
                            activity.setResult(RESULT_BASE);
                            activity.finish();
                            break;
                        case MSG_GETINFO_SUCCESS:
                            // The profile comes from msg.obj. The material fragment refreshes its
                            // nickname before bindData redraws the whole screen.
                            activity.nearByPeople = (NearbyPeaple) msg.obj;
                            if (activity.materialFragment != null && activity.nearByPeople != null) {
                                activity.materialFragment.refreshNickName(activity.nearByPeople);
                            }
                            LogUtil.error(PersonageProfileActivity.class, "--------------------------------analytic json end");
                            LogUtil.error(PersonageProfileActivity.class, "--------------------------------data  bind");
                            activity.bindData(activity.nearByPeople);
                            break;

                        case MSG_FOLLOW_SUCCESS:
                            // FollowTask has already written the new flags into nearByPeople, so
                            // the bar is redrawn from them. arg2 only picks the toast and, for a
                            // new follow, the extra dialog.
                            if (msg.arg2 == DEL_FRIEND) {// 不是好友，则显示关注
                                ToastUtil.showToast("已取消关注", activity);
                            } else if (msg.arg2 == ADD_FRIEND) {
                                ToastUtil.showToast("关注成功", activity);
                                CusDialogView.showMessageShowDialogView(activity, "关注成功，相互关注即可直接聊天");
                            }

                            activity.setResult(RESULT_BASE);

                            activity.refreshOtherBottomTab(
                                    activity.nearByPeople.getFav(),
                                    activity.nearByPeople.getEachotherFav());

                            break;
                        case MSG_SAYHI:
                            // A video invite only shows a toast; plain greetings and flowers take
                            // the branches below.
                            if (msg.arg2 == SAYHI_VIDEO) {
                                ToastUtil.showToast("发送成功", activity);
                            } else {
                                // A plain greeting may mark the user as followed locally,
                                // depending on the current user's atte flag. Non-VIP users then
                                // get the VIP/flower prompt unless they dismissed it before; VIP
                                // users go straight to chat.
                                if (msg.arg2 == SAYHI) {
                                    ToastUtil.showToast("发送成功", activity);
                                    if (userMediator.getCurrentUser().getAtte() == 1) {
                                        activity.refreshOtherBottomTab(activity.IS_FLLOW,
                                                activity.nearByPeople.getEachotherFav());
                                    }
                                    String tipKnow = SystemConfig.getInstance(MainApplication.appContext).getString("personal_chat_tip_know");
                                    if (userMediator.getCurrentUser() != null && userMediator.getCurrentUser().getVipLevel() != VIPLevel.VIP) {
                                        if (!"1".equals(tipKnow)) {
                                        CusDialogView.showCommonDialog(activity, R.layout.dialog_vip_chat, new DialogListener() {

                                            @Override
                                            public void addDialogListener(final CusDialogView dialog) {
                                                dialog.setPos(Gravity.CENTER);
                                                View view = dialog.getView();

                                                view.findViewById(R.id.button_vip_pchat).setOnClickListener(new OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent intent2VIP = new Intent(activity, VIPActivity.class);
                                                        activity.startActivity(intent2VIP);
                                                    }
                                                });
                                                view.findViewById(R.id.button_send_flower_chat).setOnClickListener(new OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        // Sending a flower from the prompt reuses the bottom
                                                        // bar's flower button click rather than starting a
                                                        // task here.
                                                        flowerLienar.performClick();
                                                        dialog.dismiss();
                                                    }
                                                });
                                                view.findViewById(R.id.button_cancel).setOnClickListener(new OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        // Storing 1 here makes the check above skip this
                                                        // prompt on later greetings.
                                                        SystemConfig.getInstance(MainApplication.appContext).putString("personal_chat_tip_know", "1");
                                                        dialog.dismiss();
                                                    }
                                                });
                                            }
                                        });
                                        }
                                    } else {
                                        activity.startNewActivity(null);
                                    }
                                } else if (msg.arg2 == SAYHI_FLOWER) {
                                    // After a sent flower, the user is marked followed locally
                                    // when the atte flag is 1. Chat then opens carrying the
                                    // returned FlowerMsg, and the chat context that SendSayHiTask
                                    // entered is left.
                                    if (userMediator.getCurrentUser().getAtte() == 1) {
                                        activity.refreshOtherBottomTab(activity.IS_FLLOW,
                                                activity.nearByPeople.getEachotherFav());
                                    }
                                    activity.startNewActivity((FlowerMsg) msg.obj);
                                    activity.chatMediator.exitChatting();
                                }
                            }
                            // Every successful greeting reports RESULT_BASE to the caller and
                            // frees the in-flight guard.
                            activity.setResult(RESULT_BASE);
                            activity.sendSayHiTask = null;
                            break;
                        default:
                            // Any other what code expects a String in msg.obj to show as a toast.
                            ToastUtil.showToast((String) msg.obj, activity);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Deselects both tab labels and their underlines; the show methods call it first so at most
     * one tab looks selected.
     */
    private void clearSelection() {

        tvMaterial.setSelected(false);
        lineMaterial.setSelected(false);
        tvDynamic.setSelected(false);
        lineDynamic.setSelected(false);

    }

    private void showMaterial() {

        clearSelection();
        tvMaterial.setSelected(true);
        lineMaterial.setSelected(true);
    }

    private void showDynamic() {
        clearSelection();
        tvDynamic.setSelected(true);
        lineDynamic.setSelected(true);

    }

    /**
     * Only clears the selection; no group label or underline is selected.
     */
    private void showGroup() {
        clearSelection();
    }

    /**
     * Tab headers: each one selects its tab, hands the fragment its data and switches position.
     * The material tab zooms only on a pull from the start. The dynamic tab allows pulling from
     * both ends, so a pull-up reaches onPullUpRefreshEnd and loads more dynamics.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_material:
                showMaterial();
                materialFragment.addData(scrollView, nearByPeople);
                mFragmentSwitcher.setCurrentItem(0);
                scrollView.setZoomMode(PullToRefreshZoomBase.ZoomMode.PULL_FROM_START);
                ShowTabType = "MATERIAL";
                break;
            case R.id.tab_dynamic:
                showDynamic();
                newDynamic.setVisibility(View.GONE);
                // Hides the new-dynamic dot once the tab is opened. The fragment loads by
                // otherUid, so it does not depend on the profile having loaded.
                dynamicFragment.addData(scrollView, otherUid);
                mFragmentSwitcher.setCurrentItem(1);
                scrollView.setZoomMode(PullToRefreshZoomBase.ZoomMode.BOTH);
                ShowTabType = "DYNAMIC";
                break;
            default:
                break;
        }

    }

    /**
     * Opens chat with this profile's user. It does nothing when the user is sent to login, when
     * the id is empty, or before the profile has loaded. With a flower message, chatFrom is 1 and
     * the flower type is attached. Without one, chatFrom is 3.
     */
    private void startNewActivity(FlowerMsg flowerMsg) {
        if (!userMediator.navigateToLogin(context)) {
            if (TextUtils.isEmpty(otherUid)) {
                return;
            }
            if (nearByPeople != null) {
                Intent intent = new Intent(this, ChattingActivity.class);
                ChatUserBean chatUser = new ChatUserBean(nearByPeople.getHxId(), otherUid, nearByPeople.getNickName(), nearByPeople.getAvatar(), nearByPeople.getVideoAuth(), nearByPeople.getVipLevel(), false);

                if (flowerMsg != null) {
                    chatUser.setChatFrom(ChatUserBean.CHAT_FROM_FLOWER);
                } else {
                    chatUser.setChatFrom(ChatUserBean.CHAT_FROM_NORMAL);
                }

                // The flower type is attached only when sendFlowers has recorded one and a flower
                // message was passed; plain chat gets a null flower message.
                if (mFlowerType != null && flowerMsg != null) {
                    flowerMsg.setFlowerType(mFlowerType);
                }
                chatUser.setFlowerMsg(flowerMsg);
                intent.putExtra("KEY_CHATUSER", chatUser);
                startActivityForResult(intent, REQUEST_CHATTING);
            }
        }
    }

    /**
     * Redraws the bottom bar from the two follow flags. Each-other-fav 1 leaves only chat. Fav 1
     * with each-other 0 shows greeting and flower. Fav 0 shows greeting, flower, follow and the
     * flower balance. Other combinations leave visibility unchanged. Example: a greeting with atte
     * 1 passes fav 1, so with each-other 0 the follow button hides.
     */
    private void refreshOtherBottomTab(int fav, int eachOtherFav) {
        // The follow label and icon are reset on every call, whichever branch runs.
        String focusId = this.getString(R.string.setting_favourite);
        flowerCount = (int) userMediator.getCurrentUser().getFlowerCount();
        favTextView.setText(focusId);
        favImageView.setImageResource(R.drawable.icon_follow_ta);
        if (1 == eachOtherFav) {
            sayhiLinearLayout.setVisibility(View.GONE);
            flowerLienar.setVisibility(View.GONE);
            favLienar.setVisibility(View.GONE);
            chatLinearLayout.setVisibility(View.VISIBLE);
        } else if (1 == fav && eachOtherFav == 0) {
            sayhiLinearLayout.setVisibility(View.VISIBLE);
            flowerLienar.setVisibility(View.VISIBLE);
            favLienar.setVisibility(View.GONE);
            chatLinearLayout.setVisibility(View.GONE);
        } else if (fav == 0) {
            sayhiLinearLayout.setVisibility(View.VISIBLE);
            flowerLienar.setVisibility(View.VISIBLE);

            TipsUtils.showFlowerCountView(flowerCount, flowerCountText);
            favLienar.setVisibility(View.VISIBLE);
            chatLinearLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Self bar button that opens one's own profile editor after the login check.
     */
    public void fixProfileClick(View view) {
        if (!userMediator.navigateToLogin(context)) {
            startActivity(new Intent(this, ProfileActivity.class));
        }
    }

    /**
     * @category 发活动
     */
    public void sendDynamicClick(View view) {
        if (!userMediator.navigateToLogin(context)) {
            startActivity(new Intent(this, PublishDialogActivity.class));
        }
    }


    /**
     * Sets the title bar according to whether the shown uid is the signed-in user's; only the
     * other-user style gets the group menu drawable as its right element. The method returns 1 in
     * both cases.
     */
    @Override
    public int getTitleStyle() {
        if (this.otherUid != null && this.otherUid.equalsIgnoreCase(userMediator.getCurrentUserId())) {
            this.titleManager.setTitleStyle(2, "", 2);
        } else {
            this.titleManager.setTitleStyle(2, "", R.drawable.group_menu);
        }

        return 1;
    }

    /**
     * Refreshes the title and flower balance each time the screen comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateNickNameAndFlowerCount();
    }

    /**
     * Fetches each mediator by name from MediatorManager, so these names must match the registered
     * keys. userMediator is also reached statically from MyHandler.
     */
    @Override
    protected void initMediator() {
        friendMediator = (FriendMediator) MediatorManager.getInstance()
                .getMediator("FriendMediator");
        reportMediator = (ReportMediator) MediatorManager.getInstance()
                .getMediator("ReportMediator");
        chatMediator = (ChatMediator) MediatorManager.getInstance().getMediator("ChatMediator");
        userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
        nearByMediator = (NearbyMediator) MediatorManager.getInstance().getMediator("NearByMediator");
        mapLocMediator = (LocationMediator) MediatorManager.getInstance()
                .getMediator("MapLocMediator");

        recommentMediator = (RecommendMediator) MediatorManager.getInstance().getMediator("RecommentMediator");
    }

    /**
     * Inflates the main layout into mView, reads the uid from the intent and looks up every view.
     * Views in the header, zoom and content layouts are found through getPullRootView after
     * loadViewForCode installs them; the bottom bar views are found through findViewById.
     */
    @Override
    protected void initView() {
        context = this;
        mView = (ViewGroup) View.inflate(this, R.layout.activity_profile_personage_main_view, null);
        otherUid = this.getIntent().getStringExtra("o_uid");
        loadViewForCode();
        scrollView = (PullToRefreshZoomScrollView) findViewById(R.id.scroll_view);
        scrollView.setZoomEnabled(true);
        scrollView.smoothScrollToTopView();
        // 获取Resource
        group = (ViewGroup) scrollView.getPullRootView().findViewById(R.id.other_profile_viewGroup);
        nicknameTextView = (TextView) findViewById(R.id.tv_middle);
        videoVip = (ImageButton) scrollView.getPullRootView().findViewById(R.id.ibtn_video_vip);
        // Stays hidden until showVideoIdentify decides on a badge.
        videoVip.setVisibility(View.GONE);
        imgReport = (ImageView) findViewById(R.id.img_right);
        viewPager = (ViewPager) scrollView.getPullRootView().findViewById(R.id.other_profile_viewPager);

        pTab = (LinearLayout) scrollView.getPullRootView().findViewById(R.id.personage_group);
        tabMaterial = (RelativeLayout) scrollView.getPullRootView().findViewById(R.id.tab_material);
        tabDynamic = (RelativeLayout) scrollView.getPullRootView().findViewById(R.id.tab_dynamic);
        tabMaterial.setOnClickListener(this);
        tabDynamic.setOnClickListener(this);
        tvMaterial = (TextView) scrollView.getPullRootView().findViewById(R.id.tv_material);
        tvDynamic = (TextView) scrollView.getPullRootView().findViewById(R.id.tv_dynamic);
        newDynamic = scrollView.getPullRootView().findViewById(R.id.new_dynamic);
        lineMaterial = scrollView.getPullRootView().findViewById(R.id.line_material);
        lineDynamic = scrollView.getPullRootView().findViewById(R.id.line_dynamic);
        favTextView = (TextView) findViewById(R.id.favTextView);
        favImageView = (ImageView) findViewById(R.id.favImageView);
        chatLinearLayout = (LinearLayout) findViewById(R.id.personage_profile_chat_lienar);
        sayhiLinearLayout = (LinearLayout) findViewById(R.id.other_profile_sayhi_lienar);
        flowerCountText = (TextView) findViewById(R.id.flowerCountText);
        flowerLienar = (RelativeLayout) findViewById(R.id.flower_lienar);
        favLienar = (LinearLayout) findViewById(R.id.fav_lienar);
        otherBarLinearLayout = (LinearLayout) findViewById(R.id.other_profile_otherbar_linear);
        selfBarLinearLayout = (LinearLayout) findViewById(R.id.other_profile_selfbar_linear);

    }

    @Override
    protected void setListener() {

    }

    /**
     * Builds the fragments, starts the profile load behind a full-screen progress, sizes the
     * header and registers the receiver. Only the self case switches bars here; for another user
     * the bars are left as the layout sets them.
     */
    @Override
    protected void initData() {
        initializeFragmentSwitcher();
        fillAdapter();

        showMaterial();
        popView = new SayHiPopupView(this);
        FullScreenProgress.show(this.getString(R.string.loading), this);
        isRefreshNickName = false;
        MainApplication.getExecutor().submit(new GetUserInfoTask());
        if (StringUtil.isNotEmpty(otherUid) && otherUid.equals(userMediator.getCurrentUserId())) {
            otherBarLinearLayout.setVisibility(View.GONE);
            selfBarLinearLayout.setVisibility(View.VISIBLE);
        }

        // 动态设置头部图片以及刷新时头部的高度
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        int mScreenHeight = localDisplayMetrics.heightPixels;
        int mScreenWidth = localDisplayMetrics.widthPixels;

        // The header is square, with width and height both equal to the screen width; for example,
        // 1080 by 1080 pixels on a 1080-wide screen.
        LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(mScreenWidth,
                mScreenWidth);
        scrollView.setHeaderLayoutParams(localObject);

        scrollView.setOnPullZoomAndRefreshListener(new PullToRefreshZoomBase.OnPullZoomAndRefreshListener() {
            @Override
            public void onPullZoomEnd() {
            }

            @Override
            public void onPullZooming(int newScrollValue) {
            }

            @Override
            public void onPullUpRefreshEnd() {
                // Loads the next page for whichever tab is recorded in ShowTabType; the material
                // tab has nothing to load.
                if (ShowTabType.equals("DYNAMIC")) {

                    dynamicFragment.onLoadMoreActivities();
                } else if (ShowTabType.equals("GROUP")) {

                    groupFragment.onLoadMoreGroup();
                }
            }
        });

        // Paired with the unregister call in onDestroy.
        registerBroadcastReceiver();
    }

    @Override
    protected void onClickEvent(View view) {

    }

    /**
     * Listens for two app broadcasts: a user-info update reloads the profile, and a flower update
     * only redraws the count.
     */
    private void registerBroadcastReceiver() {
        uuBroadcastReceiver = new UserUpdateBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belrevex.moca.USERINFO_UPDATE_SUCCESS");
        filter.addAction("com.belrevex.moca.USERINFO_UPDATE_PERSONAL_FLOWER");
        this.registerReceiver(uuBroadcastReceiver, filter);
    }

    /**
     * The title is rewritten only while the material tab is showing and a profile has loaded. The
     * flower balance is redrawn whenever its text view exists.
     */
    private void updateNickNameAndFlowerCount() {
        if (ShowTabType.equals("MATERIAL")) {
            if (nicknameTextView != null) {
                if (nearByPeople != null) {
                    nicknameTextView.setText(ExpressionUtil.getExpressionString(this, nearByPeople.getNickName(), false));
                }
            }
        }
        if (flowerCountText != null) {
            flowerCount = (int) userMediator.getCurrentUser().getFlowerCount();
            TipsUtils.showFlowerCountView(flowerCount, flowerCountText);
        }
    }

    /**
     * Plain greeting. After the login check it submits SendSayHiTask with type 0 unless a greeting
     * is already pending; the result arrives as MSG_SAYHI.
     */
    public void onClickSayHi(View v) {
        if (userMediator != null) {
            if (!userMediator.navigateToLogin(context)) {
                if (null == sendSayHiTask) {
                    sendSayHiTask = new SendSayHiTask(nearByPeople, 0);
                    ProgressDialogHelper.show("提交中...", this);
                    MainApplication.getExecutor().submit(sendSayHiTask);
                }
            }
        }
    }

    /**
     * With a balance below 1, the flower tips dialog opens instead. Otherwise, when no greeting is
     * pending, the flower popup opens anchored to mView and later calls sendFlowers.
     */
    public void onClickSendFlower(View v) {
        if (userMediator != null) {
            if (!userMediator.navigateToLogin(context)) {
                //判断花朵数量
                if ((int) userMediator.getCurrentUser().getFlowerCount() < 1) {
                    dialog = MyTipsDialog.showFlowertipsDialog(this);
                } else {
                    if (null == sendSayHiTask) {
                        LogUtils.logSingle("context.getClass().getSimpleName()2----2" + context.getClass()
                                .getSimpleName());
                        new FlowerSendPopupView(context, this, FlowerSendViewDimBg.FlowerType.ALL_FLOWER)
                                .showAsDropDown(mView);
                    }
                }
            }
        }
    }

    /**
     * Follow button; the login check runs here and again inside onFollow.
     */
    public void onClickFollow(View v) {
        if (userMediator != null) {
            if (!userMediator.navigateToLogin(context)) {
                onFollow();
            }
        }
    }

    /**
     * Toggles following for a loaded profile. Unfollowing asks for confirmation first, with a
     * different message when the two users follow each other; following starts at once. FollowTask
     * reads the current flag to choose between follow and unfollow.
     */
    private void onFollow() {
        if (!userMediator.navigateToLogin(context)) {
            if (userMediator.isVisitor()) {
                dialog = MyTipsDialog.showLoginTipsDialog(this);
            } else {
                if (nearByPeople != null) {
                    final MyTipsDialog mDialog;
                    if (nearByPeople.getFav() == IS_FLLOW) {
                        if (nearByPeople.getEachotherFav() == IS_FLLOW) {
                            mDialog = new MyTipsDialog(this, R.style.my_tips_dialog);
                            mDialog.show("提示", "你们是好友，确定取消关注Ta",
                                    "确定", " 取消", new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            mDialog.dismiss();
                                            ProgressDialogHelper.show(PersonageProfileActivity.this.getString(R.string.common_wait), PersonageProfileActivity.this);
                                            MainApplication.getExecutor().submit(new FollowTask());
                                        }
                                    });
                        } else {
                            mDialog = new MyTipsDialog(this, R.style.my_tips_dialog);
                            mDialog.show("提示", "确定取消关注Ta",
                                    "确定", " 取消", new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            mDialog.dismiss();
                                            ProgressDialogHelper.show(PersonageProfileActivity.this.getString(R.string.common_wait), PersonageProfileActivity.this);
                                            MainApplication.getExecutor().submit(new FollowTask());
                                        }
                                    });
                        }
                    } else {
                        ProgressDialogHelper.show(this.getString(R.string.common_wait), this);
                        MainApplication.getExecutor().submit(new FollowTask());
                    }
                }
            }
        }
    }

    /**
     * Opens the image viewer on the avatar alone, at index 0, for signed-in non-visitor users once
     * the profile has loaded.
     */
    public void onClickViewImage(View v) {
        if (!userMediator.navigateToLogin(context)) {
            if (userMediator.isVisitor()) {
                dialog = MyTipsDialog.showLoginTipsDialog(this);
            } else {
                if (nearByPeople != null) {
                    Intent intent = new Intent(this, ViewImagesChatActivity.class);
                    intent.putExtra("uid", nearByPeople.getUid());
                    intent.putExtra("images", new String[]{nearByPeople.getAvatar()});
                    intent.putExtra("showIndex", 0);
                    intent.putExtra("did", "");
                    intent.putExtra("fromFlag", ViewImagesChatActivity.FROM_AVATAR);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Same as the report path of onRightClick, but without the follow flag extra.
     */
    public void onClickReport(View v) {
        if (userMediator != null) {
            if (!userMediator.navigateToLogin(context)) {
                if (userMediator.isVisitor()) {
                    dialog = MyTipsDialog.showLoginTipsDialog(this);
                } else {
                    if (nearByPeople != null) {
                        Intent intent = new Intent(this, ChattingReportActivity.class);
                        intent.putExtra("FROM", ChattingReportActivity.FROM_CHAT);
                        startActivityForResult(intent, REQUEST_REPORT);
                        overridePendingTransition(R.anim.activity_slide_in_up,
                                R.anim.activity_standby);
                    }
                }
            }
        }
    }

    /**
     * Cancelled results are ignored. CANCELFOLLOW from any request runs onFollow, and other codes
     * are dispatched by request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_CANCELED) {
            if (resultCode == ChattingReportActivity.CANCELFOLLOW) {
                onFollow();
            } else {
                switch (requestCode) {
                    case REQUEST_REPORT://举报
                        ProgressDialogHelper.show("提交中...", this);
                        if (resultCode == ChattingReportActivity.BLACK_RESULT) {// 拉黑
                            MainApplication.getExecutor().submit(new AddBlackTask());
                        } else {
                            // The report type is the result code minus RESULT_BASE. Example: a
                            // result of 241 gives type 2.
                            MainApplication.getExecutor().submit(new ReportTask(resultCode - RESULT_BASE));
                        }
                        break;
                    case REQUEST_TIMELINE:
                    case REQUEST_CHATTING:
                        // Chat or timeline screens may return updated follow flags in fav and
                        // fav_each. Missing extras default to the current values, so in that case
                        // the bar is redrawn unchanged.
                        if (resultCode == Activity.RESULT_OK && data != null && nearByPeople != null) {
                            int fav = data.getIntExtra("fav", nearByPeople.getFav());
                            int eachFav = data.getIntExtra("fav_each", nearByPeople.getEachotherFav());
                            nearByPeople.setFav(fav);
                            nearByPeople.setEachotherFav(eachFav);
                            refreshOtherBottomTab(nearByPeople.getFav(),
                                    nearByPeople.getEachotherFav());
                        }
                        break;
                }
            }
        }
    }

    /**
     * Recycles the bitmaps held by the pager image views and clears each drawable's callback so
     * the views release them. It runs from onDestroy after the layout has been swapped out.
     */
    private void clearImgMemory() {
        if (images != null) {
            for (View view : images) {
                if (view instanceof ImageView) {
                    Drawable d = ((ImageView) view).getDrawable();
                    if ((d != null) && (d instanceof BitmapDrawable)) {
                        ((BitmapDrawable) d).getBitmap().recycle();
                    }
                    ((ImageView) view).setImageBitmap(null);
                    if (d != null) {
                        d.setCallback(null);
                    }

                }
            }
        }
    }

    /**
     * Reports otherUid with the given type and deletes the local chat history with that user. It
     * posts MSG_REPORT with arg1 0 on success, or with the exception code on failure.
     */
    public class ReportTask implements Runnable {
        int type;

        public ReportTask(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = MSG_REPORT;
            msg.arg1 = 0;
            try {
                // If reportUser throws, deleteChatMessages is skipped and the chat history is
                // kept.
                reportMediator.reportUser(otherUid, "", type, "", "1");
                chatMediator.deleteChatMessages(otherUid);
            } catch (MCException e) {
                msg.arg1 = e.getCode();
                LogUtil.debug(TAG, "Failed to add black", e);
            }
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Loads the profile, using the current location when one is available; the executor runs it as
     * a plain Runnable. It writes nearByPeople from the worker thread and also passes the profile
     * in msg.obj.
     */
    private class GetUserInfoTask extends Thread {
        @Override
        public void run() {
            Message msg = new Message();
            try {
                LogUtil.error(PersonageProfileActivity.class, "--------------------------------Start Get request");
                // 获取当前位置
                LocationInfo mLocationInfo = mapLocMediator.getLocation();
                // Without a location, lat and lon are left empty.
                String lat = "";
                String lon = "";
                if (mLocationInfo != null) {
                    lat = String.valueOf(mLocationInfo.getLatitude());
                    lon = String.valueOf(mLocationInfo.getLongitude());
                }

                nearByPeople = nearByMediator.getPeaple(otherUid, userMediator.getCurrentUserId(), lat, lon);

                msg.obj = nearByPeople;
                msg.what = MSG_GETINFO_SUCCESS;
                msg.arg1 = 0;
            } catch (MCException e) {
                // On failure msg.what stays 0 and arg1 carries the code, so the handler takes its
                // error branch.
                msg.arg1 = e.getCode();
            }
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Follows or unfollows otherUid depending on the current fav flag. It then copies the returned
     * fav and each-fav flags into nearByPeople before posting MSG_FOLLOW_SUCCESS.
     */
    public class FollowTask implements Runnable {

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = MSG_FOLLOW_SUCCESS;
            msg.arg1 = 0;
            msg.arg2 = 0;
            try {
                // Returns without posting a message when no profile is loaded; onFollow submits
                // this task only after checking for a profile.
                if (nearByPeople == null) {
                    return;
                }
                if (nearByPeople.getFav() == IS_FLLOW) {
                    FavBean fb = friendMediator.unfollow(userMediator.getCurrentUserId(), otherUid);
                    nearByPeople.setFav(fb.getFav());
                    nearByPeople.setEachotherFav(fb.getEach_fav());
                    msg.arg2 = DEL_FRIEND;
                } else {
                    FavBean fb = friendMediator.follow(userMediator.getCurrentUserId(), otherUid);
                    nearByPeople.setFav(fb.getFav());
                    nearByPeople.setEachotherFav(fb.getEach_fav());
                    msg.arg2 = ADD_FRIEND;
                }
            } catch (MCException e) {
                msg.arg1 = e.getCode();
            }
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Sends a greeting of the given kind and posts MSG_SAYHI with that kind in arg2, so the
     * handler knows which follow-up to run; type 2 is a flower.
     */
    public class SendSayHiTask implements Runnable {
        private int type;// 0 = sayhi, 1 = hi video
        private NearbyPeaple people;

        public SendSayHiTask(NearbyPeaple people, int type) {
            this.people = people;
            this.type = type;
        }

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = MSG_SAYHI;
            msg.arg1 = 0;
            msg.arg2 = type;
            try {
                if (type == SAYHI_VIDEO) {
                    chatMediator.sendSayHiVideoInvite(people.getHxId(), userMediator
                                    .getCurrentUserId(), otherUid, people.getAvatar(), people.getNickName(), people.getVideoAuth(),
                            people.getVipLevel().value());
                } else if (type == SAYHI) {
                    chatMediator.sendSayHi(people.getHxId(), userMediator
                                    .getCurrentUserId(), otherUid, people.getAvatar(), people.getNickName(), people.getVideoAuth(),
                            people.getVipLevel().value());
                } else if (type == SAYHI_FLOWER) {
                    // The flower path uses the nearByPeople field and the mFlowerType,
                    // sendFlowerCount and mFType values set by sendFlowers. It enters the chat
                    // before building the message, and MyHandler calls exitChatting afterwards on
                    // success or failure. The returned FlowerMsg travels in msg.obj to
                    // startNewActivity.
                    ChatUserBean chatUser = new ChatUserBean(nearByPeople.getHxId(), otherUid, nearByPeople.getNickName(), nearByPeople.getAvatar(), nearByPeople.getVideoAuth(), nearByPeople.getVipLevel(), false);
                    chatMediator.enterChatting(chatUser);
                    FlowerMsg fMsg = chatMediator.createFlowerMsg(sendFlowerCount);
                    fMsg.setFlowerType(mFlowerType);
                    msg.obj = chatMediator.sendFlower(fMsg, mFType);
                }
            } catch (MCException e) {
                msg.arg1 = e.getCode();
                LogUtil.debug(TAG, "Failed to SendVideoInviteTask", e);
            }
            mHandler.sendMessage(msg);

        }
    }

    /**
     * Blacklists otherUid for the current user and deletes the chat history; if either call fails,
     * its code is posted in arg1.
     */
    public class AddBlackTask implements Runnable {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = MSG_ADDBLACK;
            msg.arg1 = 0;
            try {
                friendMediator.addToBlacklist(userMediator.getCurrentUserId(),
                        otherUid);

                chatMediator.deleteChatMessages(otherUid);

            } catch (MCException e) {
                msg.arg1 = e.getCode();
                LogUtil.debug(TAG, "Failed to add black", e);
            }
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Registered in initData and unregistered in onDestroy.
     */
    public class UserUpdateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            // A user-info update sets the nickname-refresh flag and reloads the profile, which
            // rebinds the screen through MSG_GETINFO_SUCCESS.
            if ("com.belrevex.moca.USERINFO_UPDATE_SUCCESS".equals(intent.getAction())) {
                isRefreshNickName = true;
                MainApplication.getExecutor().submit(new GetUserInfoTask());
            } else if ("com.belrevex.moca.USERINFO_UPDATE_PERSONAL_FLOWER".equals(intent.getAction())) {
                updateNickNameAndFlowerCount();
            }
        }
    }

}
