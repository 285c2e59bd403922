/*
 * Shows a user's friend-ring timeline in a pull-to-refresh list under a header view. Cached data
 * are drawn first, then a GetTimeLineThread fetches pages off the main thread and hands them back
 * through GetTimeLineHandler, which merges them into one list shared with the adapter. A broadcast
 * receiver reacts to the user's own publishing events by reloading the cache and putting newly
 * published or pending posts at the top. The mediators must be fetched before initView runs,
 * because initView reads userMediator and mapLocationMediator to build the background-image
 * uploader. Header clicks open profile pages, the unread-comments page or the background picker.
 */
package com.belrevex.moca.view.find;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.DynamicMediator;
import com.belrevex.moca.mediator.FriendRingFacade;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.RecommendMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.friendRing.TLDynamic;
import com.belrevex.moca.model.friendRing.TLUserInfo;
import com.belrevex.moca.model.friendRing.TimeLine;
import com.belrevex.moca.model.friendRing.TimeLine.ShowType;
import com.belrevex.moca.util.GpsUtil;
import com.belrevex.moca.util.LogUtils;
import com.belrevex.moca.util.PicUploader;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.base.RunwayAbstractActivity;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.dynamic.CommentsActivity;
import com.belrevex.moca.view.dynamic.PublishDialogActivity;
import com.belrevex.moca.view.group.GroupProfileActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.setting.profile.ProfileActivity;
import com.belrevex.moca.view.timeline.ITimelineHeaderOnClick;
import com.belrevex.moca.view.timeline.ITimelineHeaderOnClick.ClickType;
import com.belrevex.moca.view.timeline.TimeLineHeaderView;
import com.belrevex.moca.view.timeline.TimeLineListAdapter;
import com.belrevex.moca.view.viewimage.ViewImagesChatActivity;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity registers itself both as the header's click callback and as the list's refresh
 * listener, so the list's pulls and the header's taps all arrive here.
 */
public class FrindRingActivity extends RunwayAbstractActivity implements ITimelineHeaderOnClick, OnRefreshListener<ListView> {

    private PullToRefreshListView mRefreshListView;
    /**
     * Holds the view that fired the last pull, so cleanLoading can end its refresh animation; it
     * stays null until the first pull.
     */
    private PullToRefreshBase<?> mRefreshedView;
    private TimeLineHeaderView header;
    private UserMediator userMediator;
    private TextView circleTitleName;
    private LocationMediator mapLocationMediator;
    private RecommendMediator recomentMediator;
    private FriendRingFacade friendRingMediator;
    private TimeLineListAdapter timeLineListAdapter;
    private ITimelineHeaderOnClick timelineHeaderOnClick;
    private ImageManager asyncImageLoader;
    private DynamicMediator dynamicMediator;
    /**
     * Static, so it outlives a single activity instance; while true and a self post is held,
     * updateTimeLineLocal puts mDynamicsAddS at the top of the list.
     */
    public static boolean DynamicReComplete = false;
    private TLDynamic mSelfDynamicAdd;
    /**
     * Self posts reported by SELF_DYNAMIC_ADDED_ACTION, queued here until a cache reload merges
     * them; it is cleared whenever a network load succeeds.
     */
    private List<TLDynamic> mDynamicsAddS;
    private ChatMediator chatMediator;
    private String groupID;
    private String curUid;
    private String myUid;
    /**
     * myUid is the viewing user and uid is the owner of the shown timeline; for the ring view both
     * are set to the current user id.
     */
    private String uid;
    private TimeLine timeLine;
    private ShowType showType;
    /**
     * These codes travel in Message.arg1 to tell the handler whether to replace the list or append
     * to it.
     */
    public static final int REFRESH = 1;
    public static final int LOADING_MORE = 2;
    private PicUploader uploader;
    /**
     * Counts calls of UpdateCircleHeadView: 0 means the header has never been filled, 1 means one
     * fill has happened, and 2 or more means later refreshes.
     */
    private int refreshHeadView;

    private Context context = this;

    protected void initView() {
        mView = (ViewGroup) View.inflate(this, R.layout.frindring_activity, null);
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.ringListView);
        // With pauseOnScroll false and pauseOnFling true, image loading stops only during a fling.
        mRefreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        mRefreshListView.setLoadingDrawable(getResources().getDrawable(R.drawable.refresh_arrow));
        mRefreshListView.setOnRefreshListener(this);
        // 设置模式
        mRefreshListView.setMode(Mode.BOTH);
        circleTitleName = (TextView) findViewById(R.id.tv_middle);
        circleTitleName.setText("摩擦的圈");
        header = new TimeLineHeaderView(context);
        // The header becomes list position 0, so list positions are offset from adapter positions.
        mRefreshListView.getRefreshableView().addHeaderView(header);
        // 上传背景图片
        uploader = new PicUploader(this, userMediator.getCurrentUserId(), PicUploader.ImageTpye.BACKGROUND, mapLocationMediator.getLocation());
        uploader.setListener(new PicUploader.ImageLoadListener() {

            @Override
            public void imageLoaded(Bitmap bitmap, String imagePath) {
                userMediator.updateBackgroundImage(imagePath);
                header.updateBackground(bitmap);
                // The flag makes the next UpdateCircleHeadView call fully reset the header info
                // instead of only refreshing the unread count.
                PreferenceStore.putBoolean("CIRCLE_HEAD_BG", true); // 改变了背景后，同步导回时刷新
            }

            @Override
            public void imageLoaded(String imagePath) {
            }
        });
        header.setCallBack(this, asyncImageLoader);
    }

    @Override
    public int getTitleStyle() {
        String name = null;
        // The nickname is read only when both the mediator and a current user exist.
        if(userMediator != null && userMediator.getCurrentUser() != null){
            name = userMediator.getCurrentUser().getNickName();
        }
        titleManager.setTitleBar(2, "", new StringBuilder(String.valueOf(name)).toString(), 1, "发布");
        return 1;
    }

    @Override
    protected void initMediator() {
        mapLocationMediator = (LocationMediator) MediatorManager.getInstance().getMediator("MapLocMediator");
        friendRingMediator = (FriendRingFacade) MediatorManager.getInstance().getMediator("FriendRingMediator");
        recomentMediator = (RecommendMediator) MediatorManager.getInstance().getMediator("RecommentMediator");
        asyncImageLoader = ImageManager.getInstance();
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
        dynamicMediator = (DynamicMediator) MediatorManager.getInstance().getMediator("DynamicMediator");
        chatMediator = (ChatMediator) MediatorManager.getInstance().getMediator("ChatMediator");
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {
        // 注册广播
        registerBroadcastReceiver();
        // Reset because the static flag may still be set from an earlier instance.
        DynamicReComplete = false;
        curUid = userMediator.getCurrentUserId();
        myUid = curUid;
        // A "dynamic" extra marks an opening from a person page: only cached data are shown now,
        // and isFromPersonPage makes the next SELF_DYNAMIC_ADDED_ACTION broadcast also start a
        // network refresh.
        TLDynamic dynamic = (TLDynamic) getIntent().getSerializableExtra("dynamic");
        // In the first branch the dialog stays open until GetTimeLineHandler finishes; in the
        // second it is dismissed at once.
        ProgressDialogHelper.show(getString(R.string.common_wait), context); // 加载中对话框提示
        if (dynamic == null) {
            startGetTimeLine(ShowType.RINGS, curUid, curUid);
        } else {
            isFromPersonPage = true;
            this.showType = ShowType.RINGS;
            this.uid = curUid;
            refreshLocalData(ShowType.RINGS, curUid, curUid);
            ProgressDialogHelper.dismiss();
        }
        // This overwrites the fixed title set in initView with the nickname, rendered through
        // ExpressionUtil.
        circleTitleName.setText(ExpressionUtil.getExpressionString(MainApplication.appContext,
                userMediator.getCurrentUser().getNickName(), false));
    }

    @Override
    protected void onClickEvent(View v) {

    }

    /**
     * Changes the given list in place by inserting at index 0, so items end up in reverse order.
     * For example, with mDynamicsAddS [A, B] and held dynamics [U1, U2], a list [X] becomes [U2,
     * U1, B, A, X].
     */
    public void updateTimeLineLocal(List<TLDynamic> tlDynamics) {
        if (DynamicReComplete && mSelfDynamicAdd != null) {// DynamicReComplete控制，延迟显示自己的动态
            if (mDynamicsAddS != null) {
                for (int i = 0; i < mDynamicsAddS.size(); i++) {
                    TLDynamic linshi = mDynamicsAddS.get(i);
                    linshi.setPublicComplete(true);
                    tlDynamics.add(0, linshi);
                }
                // The flag is cleared only when a queued list exists, so a flag set by
                // SELF_DYNAMIC_SENDING_ACTION alone stays set.
                DynamicReComplete = false;
            }
        }
        // These are the dynamics DynamicMediator holds for myUid; they are added on every call,
        // not only after a publish.
        List<TLDynamic> unFinishedOnes = dynamicMediator.getDynamics(myUid);
        for (int i = 0; i < unFinishedOnes.size(); i++) {
            tlDynamics.add(0, unFinishedOnes.get(i));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the unread-message badge is refreshed on return; the list itself is not reloaded.
        if (header != null && timeLine != null) {
            header.reFreshNoReadMsg(timeLine.getUserInfo(), timeLine.getShowType());
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards picker results so the uploader can finish choosing a background image; uploader
        // is set in initView.
        uploader.onActivityResult(requestCode, resultCode, data);
    };

    @Override
    protected void onDestroy() {

        // 取消广播关联
        unRegisterBroadcastReceiver();
        // Resetting the counter means a later header fill starts from the first-fill branch again.
        refreshHeadView = 0;
        try {
            // Clears the sending flag of each dynamic held for curUid on a background thread; the
            // try covers only creating and starting the thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    List<TLDynamic> linshiDynamic = dynamicMediator.getDynamics(curUid);
                    for (int i = 0; i < linshiDynamic.size(); i++) {
                        dynamicMediator.setDynamicSending(linshiDynamic.get(i).getId(), false);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onLeftClick() {
        this.onBackPressed();
    };

    @Override
    public void onRightClick() {
        // Continues only when navigateToLogin returns false; publishing then needs GPS enabled, or
        // a tips dialog is shown instead.
        if (!userMediator.navigateToLogin(context)) {
            // 如果定位设置未打开,则弹出提示对话框
            if (!GpsUtil.isGpsEnabled(context)) {
                MyTipsDialog.showGpsTipsDialog(context);
                userMediator.getCurrentUser().getUid();
            } else {
                Intent intent = new Intent(this, PublishDialogActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        this.mRefreshedView = refreshView;
        switch (this.mRefreshedView.getCurrentMode()) {
        case PULL_FROM_START:
            startGetTimeLine(REFRESH);
            break;
        case PULL_FROM_END:
            startGetTimeLine(LOADING_MORE);
            break;
        default:
            break;
        }
    }

    /**
     * Runs one network timeline request off the main thread and always posts exactly one Message
     * to GetTimeLineHandler; the varargs are not stored.
     */
    public class GetTimeLineThread extends Thread {
        private int type;

        public GetTimeLineThread(int type, Object... args) {
            this.type = type;
        }

        @Override
        public void run() {
            // arg1 carries the request type; what is 0 on success or the MCException code on
            // failure.
            Message msg = new Message();
            msg.arg1 = type;
            try {
                switch (type) {
                case REFRESH:
                    // A refresh asks for the newest items with empty cursors and the "up"
                    // direction.
                    msg.obj = friendRingMediator.getTimeLine(showType, myUid, uid, "", "up",
                            "");
                    break;
                case LOADING_MORE:
                    // Loading more uses the last item's id and type as the cursor with "down". If
                    // the list is empty, msg.obj stays null and the handler shows the
                    // loading-complete toast.
                    if (timeLine != null && timeLine.getDynamicList() != null && timeLine.getDynamicList().size() > 0) {
                        msg.obj = friendRingMediator
                                .getTimeLine(
                                        showType,
                                        myUid,
                                        uid,
                                        timeLine.getDynamicList().get(timeLine.getDynamicList().size() - 1).getId(),
                                        "down", timeLine.getDynamicList().get(timeLine.getDynamicList().size() - 1).getType() + "");
                    }
                    break;
                default:
                    break;

                }
                msg.what = 0;
            } catch (MCException e) {
                e.printStackTrace();
                msg.what = e.getCode();
            }
            // The Handler was created with the activity, so handleMessage runs on that thread and
            // can touch views safely.
            GetTimeLineHandler.sendMessage(msg);
        }
    }

    Handler GetTimeLineHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // A null TimeLine with what 0 means nothing was fetched, for example load-more
                // with no cursor.
                timeLine = (TimeLine) msg.obj;
                if (timeLine != null) {
                    if (mDynamicsAddS != null) {
                        // After a successful network load, posts queued from broadcasts are
                        // dropped so they are not merged again.
                        mDynamicsAddS.clear();
                    }
                    updateTimeLine(msg.arg1, timeLine);
                } else {
                    ToastUtil.showToast(R.string.time_loading_complete, context);
                }
            } else {
                // Only a failed refresh falls back to the cache; a failed load-more just shows the
                // error toast.
                ToastUtil.showErrorToast(msg.what, context);
                if (msg.arg1 == REFRESH) {
                    try {
                        timeLine = friendRingMediator.getTimeLineFromCache(showType, myUid, uid);
                    } catch (MCException e) {
                        timeLine = null;
                        e.printStackTrace();
                    }
                    if (timeLine != null) {
                        updateTimeLine(msg.arg1, timeLine);
                    }
                }
            }
            // Every branch ends the progress dialog and any running pull animation.
            ProgressDialogHelper.dismiss();
            cleanLoading();
        }
    };

    List<TLDynamic> mTlDynamics;

    /**
     * Reads the field timeLine rather than timeLine2; every caller passes that same object.
     */
    private void updateTimeLine(int arg, TimeLine timeLine2) {
        // isLoad decides whether pulling from the end stays enabled.
        loadMoreToggle(timeLine.isLoad());
        switch (arg) {
        case REFRESH:
            UpdateCircleHeadView();
            // On the first fill, mTlDynamics becomes the timeline's own list and the adapter keeps
            // that reference. Later refreshes clear and refill the same list object, so the
            // adapter sees the new data after notifyDataSetChanged.
            if (timeLineListAdapter == null) {
                mTlDynamics = timeLine.getDynamicList();
                updateTimeLineLocal(mTlDynamics);
                timeLineListAdapter = new TimeLineListAdapter(context, mRefreshListView.getRefreshableView(), mTlDynamics,
                        asyncImageLoader, timeLine.getShowType(), false);
                mRefreshListView.setAdapter(timeLineListAdapter);
            } else {
                mTlDynamics.clear();
                mTlDynamics.addAll(timeLine.getDynamicList());
                updateTimeLineLocal(mTlDynamics);
                if (timeLineListAdapter != null) {
                    timeLineListAdapter.notifyDataSetChanged();
                }
            }
            break;
        case LOADING_MORE:
            // Appended pages skip updateTimeLineLocal, so held and queued posts are placed only by
            // refreshes.
            if (timeLineListAdapter != null) {
                mTlDynamics.addAll(timeLine.getDynamicList());
                timeLineListAdapter.notifyDataSetChanged();
            }
            break;
        default:
            break;
        }
    }

    /**
     * First call (counter 0): updates the chat user and fully sets the header. Second call (1):
     * refreshes only the unread badge. Later calls update the chat user, then fully reset the
     * header only if CIRCLE_HEAD_BG was set. For example, a cache load in initData is call 0 and
     * the following network refresh is call 1.
     */
    private void UpdateCircleHeadView() {
        if (refreshHeadView != 1) {
            TLUserInfo UserInfo = timeLine.getUserInfo();
            // getUserInfo and getVipLevel must be non-null here.
            chatMediator.updateChatUser(UserInfo.getHxId(), UserInfo.getUid(), UserInfo.getNickName(), UserInfo.getAvatar(), UserInfo.getVideoAuth(), UserInfo.getVipLevel().value());
            if (refreshHeadView == 0 || PreferenceStore.getBoolean("CIRCLE_HEAD_BG", false)) {
                PreferenceStore.putBoolean("CIRCLE_HEAD_BG", false);
                header.SetUserInfo(UserInfo, timeLine.getShowType());
            } else {
                header.reFreshNoReadMsg(timeLine.getUserInfo(), timeLine.getShowType());
            }
        } else {
            header.reFreshNoReadMsg(timeLine.getUserInfo(), timeLine.getShowType());
        }
        refreshHeadView++;
    }

    /**
     * Uses whatever showType, myUid and uid the fields hold at the time of the call.
     */
    public void startGetTimeLine(int arg) {
        new GetTimeLineThread(arg).start();
    }

    /**
     * Stores the target, draws cached data at once, then schedules the network refresh.
     */
    public void startGetTimeLine(TimeLine.ShowType showType, String myUid, String uid) {
        this.showType = showType;
        this.myUid = myUid;
        this.uid = uid;
        refreshLocalData(showType, myUid, uid);
        refreshNetData();
    }

    private McBroadcastReceiver mcBroadcastReceiver;
    /**
     * Set in initData when opened with a "dynamic" extra and cleared after the first self-post
     * broadcast.
     */
    boolean isFromPersonPage = false;

    /**
     * 接收动态发布相关的广播
     */
    private class McBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Fills missing state with ring-view defaults so each branch below has a type and user
            // to reload with.
            if (showType == null) {
                showType = TimeLine.ShowType.RINGS;
            }
            if (curUid == null) {
                curUid = userMediator.getCurrentUserId();
            }
            if (myUid == null) {
                myUid = curUid;
            }
            if (DynamicMediator.RING_DYNAMIC_ARRIVED_ACTION.equals(intent.getAction())) {

            } else if (DynamicMediator.SELF_DYNAMIC_FAILED_ACTION.equals(intent.getAction())) {
                // A failed self post is reflected by reloading the cached timeline.
                if (curUid != null) {
                    refreshLocalData(showType, myUid, curUid);
                }
            } else if (RING_DYNAMIC_FAIL.equals(intent.getAction())) {
                // 动态发送失败后刷新本地数据
                TLDynamic dynamicFail = (TLDynamic) intent.getSerializableExtra("dynamic");
                // i counts iterations, so after a match the old item's index is i - 1. For
                // example, in [X, Y, F', Z] a failed F with F's id stops at i = 3, F' is removed,
                // and F is inserted at index 2. The break right after remove ends the for-each
                // loop before the iterator is used again.
                int i = 0;
                for (TLDynamic dy : mTlDynamics) {
                    i++;
                    if (dy.getId().equals(dynamicFail.getId())) {
                        // 将发送失败的动态从当前列表移除
                        mTlDynamics.remove(dy);
                        break;
                    }
                }
                mTlDynamics.add(i - 1, dynamicFail);
                if (curUid != null) {
                    refreshLocalData(showType, myUid, curUid);
                }
            } else if (DynamicMediator.SELF_DYNAMIC_ADDED_ACTION.equals(intent.getAction())) {
                // 动态发送成功后刷新本地数据
                mSelfDynamicAdd = (TLDynamic) intent.getSerializableExtra("dynamic");
                // A post whose first file name contains ".mp4" triggers a network refresh; any
                // other post is queued and merged on top during the cache reload.
                if (mSelfDynamicAdd != null && mSelfDynamicAdd.getFileNames() != null && mSelfDynamicAdd.getFileNames()[0].contains(".mp4")) {
                    // 上传视频成功后开始获取同步动态
                    refreshNetData();
                } else {
                    DynamicReComplete = true;
                    if (mDynamicsAddS == null)
                        mDynamicsAddS = new ArrayList<TLDynamic>();
                    mDynamicsAddS.add(mSelfDynamicAdd);
                    if (curUid != null) {
                        refreshLocalData(showType, myUid, curUid);
                    }
                    // When opened from a person page, one network refresh also follows the first
                    // published post.
                    if (isFromPersonPage) {
                        isFromPersonPage = false;
                        refreshNetData();
                    }
                }
            } else if (DynamicMediator.SELF_DYNAMIC_SENDING_ACTION.equals(intent.getAction())) {
                DynamicReComplete = true;
                // Posted with a 500 ms delay, so it runs after the cache reload below has rebuilt
                // the list on this thread.
                GetTimeLineHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mRefreshListView.getRefreshableView().setSelection(2);
                    }
                }, 500);
                if (curUid != null) {
                    refreshLocalData(showType, myUid, curUid);
                }
            }
        }

        private void refreshListView(Intent intent) {
            if (curUid != null) {
                startGetTimeLine(ShowType.RINGS, curUid, curUid);
            }
        }
    };

    private void refreshNetData() {
        // Posting to the handler delays the thread start by 22 ms, until after the current
        // main-thread work has finished.
        GetTimeLineHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startGetTimeLine(REFRESH);
            }
        }, 22);
    }

    /**
     * A missing cache or an MCException leaves timeLine null and the list unchanged; otherwise the
     * cache is applied as a refresh (1 is REFRESH).
     */
    private void refreshLocalData(TimeLine.ShowType type, String myUid, String uid) {
        try {
            timeLine = friendRingMediator.getTimeLineFromCache(type, myUid, uid);
        } catch (MCException e) {
            timeLine = null;
            e.printStackTrace();
        }
        if (timeLine != null) {
            updateTimeLine(1, timeLine);
        }
    }

    /**
     * Starts true to match the BOTH mode set in initView, so the first isLoad true causes no mode
     * change.
     */
    private boolean isComplete = true;

    private void loadMoreToggle(boolean isComplete) {
        // The mode changes only on a transition. When isComplete is false, any running pull is
        // finished first and only pull-to-refresh stays enabled.
        if (this.isComplete != isComplete) {
            if (!isComplete) {
                cleanLoading();
                mRefreshListView.setMode(Mode.PULL_FROM_START);
            } else {
                mRefreshListView.setMode(Mode.BOTH);
            }
        }
        this.isComplete = isComplete;
    }

    protected void cleanLoading() {
        if (mRefreshedView != null) {
            mRefreshedView.onRefreshComplete();
        }
        // Dismisses the dialog too, so a single call ends every loading indicator.
        ProgressDialogHelper.dismiss();
    }

    /**
     * 注册广播
     */
    private void registerBroadcastReceiver() {
        mcBroadcastReceiver = new McBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DynamicMediator.SELF_DYNAMIC_ADDED_ACTION);
        filter.addAction(DynamicMediator.SELF_DYNAMIC_FAILED_ACTION);
        filter.addAction(DynamicMediator.RING_DYNAMIC_ARRIVED_ACTION);
        filter.addAction(DynamicMediator.SELF_DYNAMIC_SENDING_ACTION);
        filter.addAction(RING_DYNAMIC_FAIL);
        // From API 33 the receiver is registered as not exported; on older versions delivery is
        // limited to senders holding the named permission.
        if (Build.VERSION.SDK_INT >= 33) {
            this.registerReceiver(mcBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mcBroadcastReceiver, filter, getPackageName() + ".permission.INTERNAL_BROADCAST_UNUSED", null);
        }
    }

    /**
     * Action for a failed ring post; its intent must carry the failed TLDynamic in the "dynamic"
     * extra.
     */
    public static String RING_DYNAMIC_FAIL = "com.belrevex.moca.RING_DYNAMIC_FAIL";

    /**
     * 取消广播注册
     */
    private void unRegisterBroadcastReceiver() {
        // Must match the registration in initData; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        unregisterReceiver(mcBroadcastReceiver);
    }

    @Override
    public void onHeaderButtonClick(ClickType clickType) {
        // Visitors get a login prompt instead of any avatar action; other users are routed by the
        // current showType.
        if (clickType == ClickType.AVATAR) {
            if (userMediator.isVisitor()) {
                MyTipsDialog.showLoginTipsDialog(context);
            } else {
                if (showType == TimeLine.ShowType.RINGS) {
                    Intent intent = new Intent(context, PersonageProfileActivity.class);
                    intent.putExtra("o_uid", uid);
                    context.startActivity(intent);
                } else if (showType == TimeLine.ShowType.SELF) {
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra("UID", uid);
                    context.startActivity(intent);
                } else if (showType == TimeLine.ShowType.OTHERS) {
                    if (timeLine != null) {
                        TLUserInfo userInfo = timeLine.getUserInfo();
                        Intent intent = new Intent(context, ViewImagesChatActivity.class);
                        intent.putExtra("uid", userInfo.getUid());
                        // The avatar is shown as a one-image gallery starting at index 0.
                        intent.putExtra("images", new String[] { userInfo.getAvatar() });
                        intent.putExtra("showIndex", 0);
                        intent.putExtra("did", "");
                        intent.putExtra("fromFlag", ViewImagesChatActivity.FROM_AVATAR);
                        context.startActivity(intent);
                    }
                } else if (showType == TimeLine.ShowType.GROUP) {
                    Intent intent = new Intent(context, GroupProfileActivity.class);
                    intent.putExtra("GROUP_UID", groupID);
                    context.startActivity(intent);
                }
            }
        } else if (clickType == ClickType.NEWMESSAGE) {
            // The unread flags and the comment counter are written before messageNoticeAction is
            // broadcast, and then the unread-comments page opens.
            PreferenceStore.putBoolean("CIRCLE_MESSAGE_NOREAD", false);
            Intent intent = new Intent(UserMediator.messageNoticeAction);
            PreferenceStore.putBoolean(userMediator.getCurrentUserId(), "newDynamic", false);
            // 最新动态小红点和最新评论小红点分离
            PreferenceStore.putInt(userMediator.getCurrentUserId(), "newDynamic_comments", 0);
            sendBroadcast(intent);
            Intent intent1 = new Intent(context, com.belrevex.moca.view.dynamic.CommentsActivity.class);
            intent1.putExtra("comemnt_type", CommentsActivity.CommentsType.NOREAD_COMMENT.name());
            context.startActivity(intent1);
        } else if (clickType == ClickType.BGIMAGE && showType != TimeLine.ShowType.OTHERS) {
            if (uploader != null) {
                uploader.showPickerDialog();
            }
        } else if (clickType == ClickType.CHECKMORE && showType != TimeLine.ShowType.OTHERS) {
            LogUtils.logTest("ClickType.CHECKMORE");
        } else if (clickType == ClickType.FAVORIATE && showType != TimeLine.ShowType.OTHERS) {
            LogUtils.logTest("ClickType.FAVORIATE");
        } else if (clickType == ClickType.PASSBY && showType != TimeLine.ShowType.OTHERS) {
            LogUtils.logTest("ClickType.PASSBY");
        } else if (timelineHeaderOnClick != null) {
            timelineHeaderOnClick.onHeaderButtonClick(clickType);
        }
    }
}
