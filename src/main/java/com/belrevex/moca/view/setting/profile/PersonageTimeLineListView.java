/*
 * Shows one user's timeline as a list, taken from the friend-ring mediator's cache or else fetched
 * in the background. startGetActivities stores the show type and user ID, then either renders the
 * cached TimeLine at once or starts a GetTimeLineThread. The thread calls the mediator off the UI
 * thread and posts a Message whose arg1 is REFRESH or LOADING_MORE and whose what is 0 or an error
 * code. GetTimeLineHandler stops the loading indicator and hands the result to
 * UpdateTimeLineResult, which replaces or extends the shared timeLine and rebuilds or refreshes
 * the adapter. The page holder and the oldid/oldType cursor carry over between calls, so
 * startGetActivities must run before onLoadMore.
 */
package com.belrevex.moca.view.setting.profile;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.Toast;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.core.ValueHolder;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.FriendRingFacade;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.friendRing.TLDynamic;
import com.belrevex.moca.model.friendRing.TLUserInfo;
import com.belrevex.moca.model.friendRing.TimeLine;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.ListViewUtils;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.timeline.ITimelineHeaderOnClick;
import com.belrevex.moca.view.timeline.TimeLineListAdapter;
import com.belrevex.moca.view.timeline.TimeLineSelfListAdapter;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshZoomBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshZoomScrollView;
import com.belrevex.moca.view.xlistview.ExtendedListView;

import java.util.ArrayList;
import java.util.Date;

public class PersonageTimeLineListView extends ListView implements ExtendedListView.IXListViewListener {
    /**
     * 标记为刷新
     */
    public static final int REFRESH = 1;
    /**
     * 标记为加载更多
     */
    public static final int LOADING_MORE = 2;
    /**
     * 当前页号
     */
    private ValueHolder page;
    /**
     * 仲介服务
     */
    private FriendRingFacade friendRingMediator;
    /**
     * 聊天中介服务
     */
    private ChatMediator chatMediator;
    /**
     * 查询仲介服务
     */
    private UserMediator userMediator;
    /**
     * 群组仲介服务
     */
    private GroupFacade groupMediator;
    private int role;
    /**
     * Called by GetTimeLineHandler on every fetch result and by onLoadMore when no page is left,
     * so it must be set before the first fetch finishes or more is requested.
     */
    private StopOnLoadActivitesListener stopOnLoadActivitesListener;
    /**
     * 内容列表(网络)
     */
    private TimeLine timeLine;
    /**
     * 当前用户ID
     */
    private String myUid;
    /**
     * 内容列表(适配器)
     */
    private TimeLineListAdapter timeLineListAdapter;
    /**
     * 自己查看自己的时间线(适配器)
     */
    private TimeLineSelfListAdapter timeLineSelfListAdapter;
    /**
     * 条目类型（通过用户ID来获取）
     */
    private TimeLine.ShowType showType;
    /**
     * 请求用户ID（和条目类型结合使用）
     */
    private String uid;
    /**
     * 是否有更多内容
     */
    private int hasMore = 1;
    /**
     * 最后一条内容的ID
     */
    private String oldid = "0";
    /**
     * Together with oldid, the cursor passed to getTimeLine: the ID and type of the last loaded
     * item. REFRESH resets the cursor to "0" and 0, and a load-more whose new cursor equals the
     * previous one sends no request.
     */
    private int oldType = 0;
    private Context context;

    /**
     * Optional. When it is set, onLoadMore switches it to PULL_FROM_START once no more pages
     * exist.
     */
    private PullToRefreshZoomScrollView zoomScrollView;

    /**
     * Shared ImageManager instance, handed to each adapter built in updateTimeLine.
     */
    private ImageManager asyncImageLoader;

    private ITimelineHeaderOnClick timelineHeaderOnClick;

    /**
     * 构造方法
     *
     * @param context 上下文环境
     */
    public PersonageTimeLineListView(Context context) {
        super(context);
        initTimeLineListView(context);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     */
    public PersonageTimeLineListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTimeLineListView(context);
    }

    /**
     * 方法说明:
     *
     * @param role 用户角色
     */
    public void setRole(int role) {
        this.role = role;
    }


    public void setZoomScrollView(PullToRefreshZoomScrollView zoomScrollView) {
        this.zoomScrollView = zoomScrollView;
    }

    public void setTimelineHeaderOnClick(ITimelineHeaderOnClick timelineHeaderOnClick) {
        this.timelineHeaderOnClick = timelineHeaderOnClick;
    }

    /**
     * 方法说明:
     *
     * @return 时间线
     */
    public TimeLine getTimeLine() {
        return timeLine;
    }

    /**
     * 方法说明:初始化内容列表
     *
     * @param context 上下文环境
     */
    private void initTimeLineListView(Context context) {
        this.context = context;
        // The mediators are fetched by string key from the MediatorManager singleton and cast to
        // their interfaces; the keys here are the ones this view relies on for every later fetch
        // and save.
        friendRingMediator = (FriendRingFacade) MediatorManager.getInstance().getMediator("FriendRingMediator");
        userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
        chatMediator = (ChatMediator) MediatorManager.getInstance().getMediator("ChatMediator");
        groupMediator = (GroupFacade) MediatorManager.getInstance().getMediator("GroupMediator");
        asyncImageLoader = ImageManager.getInstance();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a very large height makes the list measure to the full height of
        // all its rows instead of scrolling itself, so an enclosing scroll container does the
        // scrolling. Integer.MAX_VALUE >> 2 keeps the size within the 30 bits a MeasureSpec keeps
        // beside its 2 mode bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

    /**
     * @param type 条目类型
     * @param userId 请求用户ID
     * 开启时间线
     */
    public void startGetActivities(TimeLine.ShowType type, String userId) {
        // The type and user ID are kept in fields because the background thread and the handler's
        // error path read them later.
        showType = type;
        uid = userId;
        try {
            // A fresh page holder on each start makes paging begin again for the new user or type.
            page = new ValueHolder();
            timeLine = friendRingMediator.getCachedTimeLine(type, userId);
        } catch (MCException e) {
            timeLine = null;
            e.printStackTrace();
        }
        // A cached timeline is shown with no network call; only a cache miss or an exception
        // starts a REFRESH fetch.
        if (timeLine != null) {
            UpdateTimeLineResult(REFRESH, timeLine);
        } else {
            startGetTimeLine(REFRESH);
        }
    }


    public void setAsynLoadMode() {
        // Only the adapter that matches the current show type is redrawn, and nothing happens if
        // that adapter has not been built yet.
        if (showType == TimeLine.ShowType.SELF) {
            if (timeLineSelfListAdapter != null) {
                timeLineSelfListAdapter.notifyDataSetChanged();
            }
        } else {
            if (timeLineListAdapter != null) {
                timeLineListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 方法说明:更新时间线
     *
     * @param type 获取分页类型
     * @param line 时间线
     */
    private void UpdateTimeLineResult(int type, TimeLine line) {
        // A null line, from a failed fetch or an empty cache, only shows the loading-failed toast
        // and leaves the current list as it is.
        if (line != null) {
            switch (type) {
                case REFRESH:
                    // REFRESH replaces the whole timeline and saves the owner's profile through
                    // the chat mediator. It reads getUserInfo() and getVipLevel() without null
                    // checks, so a refreshed timeline is expected to carry both.
                    timeLine = line;
                    TLUserInfo userInfo = timeLine.getUserInfo();
                    chatMediator.saveUserInfo(userInfo.getHxId(),
                            userInfo.getUid(),
                            userInfo.getNickName(),
                            userInfo.getAvatar(),
                            userInfo.getVideoAuth(),
                            userInfo.getVipLevel().value());
                    break;
                case LOADING_MORE:
                    if (timeLine == null) {
                        timeLine = line;
                    }
                    // A load-more page is appended to the list already held; for example, 20
                    // loaded items plus a page of 10 gives 30 entries in the same list object.
                    if (timeLine.getDynamicList() == null) {
                        timeLine.setDynamicList(line.getDynamicList());
                    } else {
                        if (line != null && line.getDynamicList() != null) {
                            timeLine.getDynamicList().addAll(line.getDynamicList());
                        }
                    }
                    if (line != null && line.getDynamicList() != null) {
                        line.getDynamicList().size();
                    }
                    break;
            }
            // Both show types go through updateTimeLine. ListViewUtils.setListHeight then resizes
            // this view to match its rows.
            if (showType == TimeLine.ShowType.SELF) {
                updateTimeLine(type, timeLine);
                ListViewUtils.setListHeight(this);
            } else {
                updateTimeLine(type, timeLine);
                ListViewUtils.setListHeight(this);
            }
        } else {
            ToastUtil.showToast(R.string.time_loading_failed, context);
        }
    }

    /**
     * 方法说明:更新其他用户的时间线
     *
     * @param type 刷新分页类型
     * @param line 时间线
     */
    private void updateTimeLine(int type, TimeLine line) {
        // REFRESH builds a new adapter over the timeline's own list, so later appends to that list
        // under LOADING_MORE only need notifyDataSetChanged. It reads the timeLine field rather
        // than the line parameter; when called from UpdateTimeLineResult both are the same object.
        switch (type) {
            case REFRESH:
                timeLineListAdapter = new TimeLineListAdapter(context, this, timeLine.getDynamicList(), asyncImageLoader, timeLine.getShowType(), true);
                setAdapter(timeLineListAdapter);
                break;
            case LOADING_MORE:
                if (timeLineListAdapter != null) {
                    timeLineListAdapter.notifyDataSetChanged();
                }
                break;
        }

    }

    /**
     * 方法说明:更新查看自己的时间线
     *
     * @param type 刷新或加载更多
     * @param line 时间线
     */
    private void updateSelfTimeLine(int type, TimeLine line) {
        switch (type) {
            case REFRESH:
                // 添加发送的垫图的条目
                if (timeLine.getDynamicList() == null) {
                    timeLine.setDynamicList(new ArrayList<TLDynamic>());
                } else {
                    if (timeLine.getDynamicList().size() > 0) {
                        for (int i = 0; i < timeLine.getDynamicList().size(); i++) {
                            TLDynamic dynamic = timeLine.getDynamicList().get(i);
                            if (dynamic != null) {
                                if (dynamic.getSendTime() != null) {
                                    if (DateUtil.isOutdated(dynamic.getSendTime())) {
                                        dynamic.setSendTime(null);
                                    }
                                }
                            }
                        }
                    }
                }
                TLDynamic dynamic = new TLDynamic();
                dynamic.setSendTime(new Date());
                timeLine.getDynamicList().add(0, dynamic);
                timeLineSelfListAdapter = new TimeLineSelfListAdapter(context, line.getDynamicList(), asyncImageLoader);
                setAdapter(timeLineSelfListAdapter);
                break;
            case LOADING_MORE:
                if (timeLineSelfListAdapter != null) {
                    timeLineSelfListAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * @param type 获取分页
     * 参数说明:开启获取时间线
     */
    public void startGetTimeLine(int type) {
        // Runs the fetch off the UI thread; the result reaches the view only through
        // GetTimeLineHandler.
        new GetTimeLineThread(type).start();
    }

    /**
     * <p>类功能描述：获取时间线线程<p>
     */
    public class GetTimeLineThread extends Thread {
        /**
         * 分页类型
         */
        private int type;

        /**
         * 构造方法
         *
         * @param type 分页类型
         */
        public GetTimeLineThread(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            // arg1 carries the request type so the handler knows whether to replace or append.
            // what is 0 on success or the MCException code on failure.
            Message msg = new Message();
            msg.arg1 = type;
            try {
                switch (type) {
                    case REFRESH:
                        // A refresh always asks from the start, with cursor "0" and type 0.
                        oldid = "0";
                        oldType = 0;
                        msg.obj = friendRingMediator.getTimeLine(page, showType, uid, oldid, oldType);
                        break;
                    case LOADING_MORE:

                        if (timeLine != null && timeLine.getDynamicList() != null) {
                            int size = timeLine.getDynamicList().size();
                            if (size > 0) {
                                // The cursor is taken from the last item of the loaded list. If it
                                // equals the cursor of the previous load-more, the thread returns
                                // without posting anything, so the handler is not called for this
                                // request.
                                String newId = timeLine.getDynamicList().get(size - 1).getDid();
                                int newType = timeLine.getDynamicList().get(size - 1).getType();
                                if (oldid.equals(newId) && newType == oldType) {
                                    return;
                                }
                                oldid = newId;
                                oldType = newType;
                            }
                        }
                        msg.obj = friendRingMediator.getTimeLine(page, showType, uid, oldid, oldType);
                        break;
                }
                msg.what = 0;
            } catch (MCException mce) {
                mce.printStackTrace();
                msg.what = mce.getCode();
                // A page that failed leaves no cursor behind, so the next load-more asks for it
                // again.
                if (type == LOADING_MORE) {
                    oldid = "0";
                }
            }
            // The Handler was created while this view was being constructed, so handleMessage runs
            // on that thread's Looper, normally the UI thread, where touching the list is allowed.
            GetTimeLineHandler.sendMessage(msg);
        }

    }

    /**
     * 获取时间线Handler
     */
    Handler GetTimeLineHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every result, success or failure, first stops the host's loading indicator and
            // closes the fragment's progress display.
            stopOnLoadActivitesListener.stopOnLoad();
            PersonageDynamicFragment.closeProgress();
            if (msg.what == 0) {
                final TimeLine line = (TimeLine) msg.obj;
                if (msg.arg1 == REFRESH) {
                    if (null != line && null != line.getUserInfo()) {
                        line.getUserInfo().getIsRecommend();
                    }
                }
                UpdateTimeLineResult(msg.arg1, line);
            } else {
                ToastUtil.showErrorToast(msg.what, context);
                // On a failed REFRESH the cached timeline is shown instead. If the cache is also
                // empty or throws, UpdateTimeLineResult receives null and shows its failure toast
                // after the error toast. A failed load-more only shows the error toast.
                if (msg.arg1 == REFRESH) {
                    try {
                        timeLine = friendRingMediator.getCachedTimeLine(showType, uid);

                    } catch (MCException e) {
                        timeLine = null;
                        e.printStackTrace();
                    }

                    UpdateTimeLineResult(msg.arg1, timeLine);
                }
            }
        }
    };

    @Override
    public void onRefresh() {


    }

    @Override
    public void onLoadMore() {
        // hasMore is never changed from 1, so another page is fetched only while the page holder's
        // value is 1. Any other value counts as "all loaded": the indicator stops, a toast is
        // shown and the pull gesture goes back to the zoom view.
        if (hasMore == page.getValue()) {
            startGetTimeLine(LOADING_MORE);
        } else {
            stopOnLoadActivitesListener.stopOnLoad();
            Toast.makeText(context, "已加载完所有", Toast.LENGTH_LONG).show();
            if (zoomScrollView != null) {
                zoomScrollView.setZoomMode(PullToRefreshZoomBase.ZoomMode.PULL_FROM_START);
            }
        }
    }


    /**
     * 方法说明:消息发送后更新发送的动态
     */

    public void update() {
        // After a post is sent, clears the sending flag on the newest entry: index 1 for SELF and
        // index 0 otherwise. Both branches expect timeLine and its list to already hold that
        // entry.
        if (showType == TimeLine.ShowType.SELF) {
            timeLine.getDynamicList().get(1).setSending(false);
            if (timeLineSelfListAdapter != null) {
                timeLineSelfListAdapter.notifyDataSetChanged();
            }
        } else {
            timeLine.getDynamicList().get(0).setSending(false);
            if (timeLineListAdapter != null) {
                timeLineListAdapter.notifyDataSetChanged();
            }
        }

    }

    public void setStopOnLoadActivitesListener(StopOnLoadActivitesListener stopOnLoadActivitesListener) {
        this.stopOnLoadActivitesListener = stopOnLoadActivitesListener;
    }

    /**
     * Drops the timeline and the other-user adapter reference. The adapter still set on the
     * ListView and the self adapter are left in place.
     */
    public void clearAllView() {
        timeLine = null;
        timeLineListAdapter = null;
    }

    /**
     * Callback run when a fetch ends or when no more pages exist, so the host can stop its loading
     * indicator.
     */
    public interface StopOnLoadActivitesListener {
        void stopOnLoad();
    }
}
