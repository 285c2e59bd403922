/*
 * Shows a pull-to-refresh list of group activities with two tabs, public activities and the user's
 * own, and loads pages on a background executor. getActivities picks a runnable by tab, and the
 * runnable asks GroupFacade for the page after the last loaded actID. The result is posted to
 * mHandler, which appends it on the main thread to groupActivityList, the same list the adapter
 * shows. mRequestId goes up on every tab switch and is copied into each runnable, so pages that
 * come back for an earlier tab are dropped. Tapping a row opens the profile screen for that row's
 * actID.
 */
package com.belrevex.moca.view.groupactivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.group.GroupActivityInfo;
import com.belrevex.moca.model.group.GroupActivityInfoList;
import com.belrevex.moca.view.base.AbstractActivity;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动
 */
public class GroupActivityListActivity extends AbstractActivity implements
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
        PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Message codes: SUCCESS and ERROR travel as msg.what to mHandler, while REFRESH and LOADMORE
     * are only stored in type.
     */
    public static final int SUCCESS = 1;
    public static final int ERROR = 2;
    public static final int REFRESH = 3;
    public static final int LOADMORE = 4;

    private Context context = this;
    private PullToRefreshListView listview;

    /**
     * Paging cursors, one per tab, holding the actID of the last row loaded; the server gets it so
     * the next page starts after it, and an empty string asks for the first page.
     */
    private String lastGroupActivitiesActId = "";
    private String lastMyGroupActivitiesActId = "";
    private GroupFacade groupMediator;
    private UserMediator userMediator;

    private List<GroupActivityInfo> groupActivityList;
    private GroupActivityAdapter adapter;
    private RadioGroup radioGroup;
    private GroupActivityInfoList mGroupActivityInfoList;
    private PullToRefreshBase<?> mRefreshedView;

    private int type;
    private boolean isMyActivityPage;
    /**
     * Goes up on each tab change and is copied by each runnable when it is constructed; a SUCCESS
     * message whose arg1 differs from the current value belongs to an earlier tab and is ignored.
     */
    private int mRequestId;

    /**
     * The no-argument Handler binds to the looper of the thread running the field initializers,
     * the main thread, so handleMessage may touch the views and the shared list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every message, stale ones included, so the spinner and dialog are cleared
            // even when a result is dropped.
            cleanLoading();
            switch (msg.what) {
            case SUCCESS:
                if (msg.arg1 == mRequestId) {
                    mGroupActivityInfoList = (GroupActivityInfoList) msg.obj;
                    // Refresh and load-more both append; a fresh start depends on the list being
                    // empty, as in onCreate, or cleared, as in onCheckedChanged.
                    groupActivityList.addAll(mGroupActivityInfoList
                            .getGroupActivityList());
                    updataAdapter();
                }
                break;
            case ERROR:
                // Error messages carry no request id, so a failure from any request is shown.
                ToastUtil.showToast((String) msg.obj,
                        GroupActivityListActivity.this);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Ends the pull animation of the view that last triggered onRefresh and dismisses the shared
     * progress dialog; called at the top of every handled message.
     */
    protected void cleanLoading() {
        if (mRefreshedView != null) {
            mRefreshedView.onRefreshComplete();
        }

        ProgressDialogHelper.dismiss();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Kept so cleanLoading can stop this view's refresh indicator when the reply arrives.
        mRefreshedView = refreshView;
        PullToRefreshBase.Mode currentMode = mRefreshedView.getCurrentMode();

        // The pull direction picks the action: from the start reloads the first page, from the end
        // fetches the next page and then falls into default, which does nothing more.
        switch (currentMode) {
        case PULL_FROM_START:
            onRefresh();// 下拉
            break;
        case PULL_FROM_END:
            onLoadMore(); // 上拉
        default:
            break;
        }
    }

    /**
     * Once the list holds as many items as the server reports in total, pulling is switched off
     * until the tab is switched, so no further page is requested. Example: total 25 and 25 items
     * shown gives DISABLED.
     */
    private void updataAdapter() {
        adapter.notifyDataSetChanged();
        if (mGroupActivityInfoList.getTotalCount() == groupActivityList.size()) {
            listview.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.groupactivity_activity);

        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
        groupMediator = (GroupFacade) mediatorManager
                .getMediator("GroupMediator");

        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        listview = (PullToRefreshListView) this
                .findViewById(R.id.group_activity_listview);
        listview.setOnItemClickListener(this);
        listview.setLoadingDrawable(getResources().getDrawable(
                R.drawable.refresh_arrow));
        listview.setOnRefreshListener(this);
        // Only pulling from the bottom is enabled, so the gesture only loads more;
        // onCheckedChanged restores this mode after updataAdapter may have disabled it.
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true,
                true));

        isMyActivityPage = false;
        type = REFRESH;

        radioGroup.setOnCheckedChangeListener(this);

        groupActivityList = new ArrayList<GroupActivityInfo>();
        // The adapter gets the same list instance that mHandler appends to, so
        // notifyDataSetChanged is enough to show new rows; a current user must exist here.
        adapter = new GroupActivityAdapter(this, userMediator.getCurrentUser()
                .getUid(), groupActivityList);
        listview.setAdapter(adapter);

        // Loads the first page of public activities, since isMyActivityPage starts false.
        onRefresh();
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Old rows are removed before the other tab loads, because the handler only appends.
        if (null != groupActivityList && groupActivityList.size() > 0) {
            groupActivityList.clear();
        }
        // Marks any request still running for the previous tab as stale.
        mRequestId++;
        // Turns paging back on in case the previous tab reached its total and was DISABLED.
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        switch (checkedId) {
        case R.id.radiobutton_groupactivity:
            isMyActivityPage = false;
            onRefresh();
            break;
        case R.id.radiobutton_myatcivity:
            isMyActivityPage = true;
            onRefresh();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position is one ahead of the index in groupActivityList, so the row at position 1 opens
        // item 0.
        String actID = groupActivityList.get(position - 1).getActID();
        Intent intent = new Intent(context, GroupActivitiesProfileActivity.class);
        intent.putExtra("act_id", actID);
        startActivity(intent);
    }

    /**
     * Resets both cursors so the selected tab starts again from its first page; the list itself is
     * not cleared here.
     */
    public void onRefresh() {
        type = REFRESH;
        lastMyGroupActivitiesActId = "";
        lastGroupActivitiesActId = "";
        getActivities();
    }

    public void onLoadMore() {
        // The active tab's cursor becomes the actID of the last row shown; with an empty list it
        // keeps its value, which is "" after a refresh.
        if (groupActivityList != null && groupActivityList.size() > 0) {
            if (isMyActivityPage == true) {
                lastMyGroupActivitiesActId = groupActivityList.get(
                        groupActivityList.size() - 1).getActID();
            } else {
                lastGroupActivitiesActId = groupActivityList.get(
                        groupActivityList.size() - 1).getActID();
            }
        }
        type = LOADMORE;
        getActivities();
    }

    private void getActivities() {
        // Shows a progress dialog that cleanLoading dismisses when mHandler gets the reply.
        ProgressDialogHelper.show("\u52a0\u8f7d\u4e2d", this);

        // The tab flag is read here on the main thread to choose the runnable; the cursor fields
        // are read later on the executor thread.
        if (isMyActivityPage == true) {
            MainApplication.getExecutor().execute(new GetMyActivityRun());
        } else {
            MainApplication.getExecutor().execute(new GetGroupRun());
        }
    }

    /**
     * Loads the public activities after lastGroupActivitiesActId and posts them with the request
     * id; the handler appends them on the main thread (REFRESH and LOADMORE alike).
     */
    public class GetGroupRun implements Runnable {
        /**
         * Set when getActivities constructs the runnable, not when run starts, so a tab switch
         * while the task waits in the executor still marks its result stale.
         */
        private final int requestId = mRequestId;

        @Override
        public void run() {
            try {
                GroupActivityInfoList result = groupMediator
                        .getAllActivities(userMediator
                                .getCurrentUser().getUid(),
                                lastGroupActivitiesActId);

                mHandler.sendMessage(mHandler.obtainMessage(SUCCESS,
                        requestId, 0, result));
            } catch (MCException e) {
                // The failure goes through mHandler so that the toast is shown on the main thread.
                e.printStackTrace();
                mHandler.sendMessage(mHandler.obtainMessage(ERROR,
                        e.getMessage()));
            }
        }
    }

    /**
     * Same flow as GetGroupRun, but it fetches the current user's own activities after
     * lastMyGroupActivitiesActId.
     */
    public class GetMyActivityRun implements Runnable {
        private final int requestId = mRequestId;

        @Override
        public void run() {
            try {
                GroupActivityInfoList result = groupMediator.getMyGroupActivities(
                        userMediator.getCurrentUser().getUid(),
                        lastMyGroupActivitiesActId);

                mHandler.sendMessage(mHandler.obtainMessage(SUCCESS,
                        requestId, 0, result));
            } catch (MCException e) {
                e.printStackTrace();
                mHandler.sendMessage(mHandler.obtainMessage(ERROR,
                        e.getMessage()));
            }
        }
    }
}
