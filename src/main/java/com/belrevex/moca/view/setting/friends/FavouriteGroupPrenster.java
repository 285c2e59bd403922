/*
 * Drives the list of groups the current user is interested in. initData shows a cached page first,
 * then getData fetches pages through FavouriteGroupModel, whose replies arrive as messages on
 * mHandler. The type field routes reply code 1 either to a refresh, which replaces dataList, or to
 * a load-more, which appends to it. Codes 2 and 3 write a new favourite status into one row, and
 * code 4 restores the list's pull state. focusTime is the paging cursor shared by onRefresh,
 * onLoadMore and getData, and bindData rebuilds the adapter over dataList after each change.
 */
package com.belrevex.moca.view.setting.friends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.belrevex.moca.model.group.GroupInfo;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.group.GroupProfileActivity;

import java.util.List;

public class FavouriteGroupPrenster extends AbstractPresenter implements FavouriteGroupAdapter.FavOpration {

    /**
     * getData stores these in type because a list reply carries no type of its own, so the handler
     * checks them to tell a refresh from a load-more.
     */
    private static final int TYPE_REFRESH = 1;
    private static final int TYPE_LOADMORE = 2;
    private FavouriteGroupModel favouriteGroupModel;
    private IFavouriteGroupView favouriteGroupView;
    private FavouriteGroupAdapter favouriteGroupAdapter;
    /**
     * Paging cursor sent with each fetch; it is null until a refresh sets it to "" or a load-more
     * copies it from the last row.
     */
    private String focusTime;
    private Context mContext;
    private List<GroupInfo> dataList;
    /**
     * Holds the most recent request's kind, so a later getData call decides how an earlier reply
     * is handled.
     */
    private int type;

    /**
     * The activity must implement IFavouriteGroupView or the cast throws; the model is built over
     * the inherited groupMediator.
     */
    public FavouriteGroupPrenster(Activity mContext) {
        super();
        this.favouriteGroupView = (IFavouriteGroupView) mContext;
        this.mContext = mContext;
        this.favouriteGroupModel = new FavouriteGroupModel(groupMediator);
        favouriteGroupView.setTitleTextView("感兴趣的群组");
        favouriteGroupView.setListViewPullRefresh(true);
        favouriteGroupView.setListViewPullLoadMore(true);
    }

    private void dealRefresh(Message msg) {
        String count = "";
        FavouriteGroupBean bean = (FavouriteGroupBean) msg.obj;
        if (bean != null) {
            // Clearing empties the list the current adapter still references before the new page
            // list replaces it.
            if (dataList != null)
                dataList.clear();
            dataList = bean.getDataList();
            count = bean.getCount();
        }
        bindData(count);
        favouriteGroupView.setListViewPullRefresh(true);
        favouriteGroupView.setListViewStopFresh();
        // The whole refreshed list is measured against the page size, so a first page shorter than
        // 20 switches load-more off.
        initLoadMoreEnable(dataList);
    }

    private void dealLoadMore(Message msg) {
        String count = "";
        FavouriteGroupBean bean = (FavouriteGroupBean) msg.obj;
        List<GroupInfo> tmpList = null;
        if (bean != null) {
            tmpList = bean.getDataList();
            count = bean.getCount();
        }
        // New rows are appended only to an existing, non-empty list, and the cursor then moves to
        // the last row's focus time.
        if (tmpList != null && dataList != null && dataList.size() > 0) {
            dataList.addAll(tmpList);
            focusTime = dataList.get(dataList.size() - 1).getLastFocusTime();
        }
        bindData(count);
        favouriteGroupView.stopLoadMore();
        initLoadMoreEnable(tmpList);
    }

    /**
     * Page size is 20: a reply of 20 rows turns load-more on, 7 rows turn it off, and an empty or
     * null reply leaves the state unchanged, so after onLoadMore it stays off.
     */
    private void initLoadMoreEnable(List<GroupInfo> tmpList) {
        if (tmpList != null && tmpList.size() > 0) {
            if (tmpList.size() < 20)
                favouriteGroupView.setListViewPullLoadMore(false);
            else
                favouriteGroupView.setListViewPullLoadMore(true);
        }
    }

    private void oprationFav(Message msg) {
        int fav = (Integer) msg.obj;
        int pos = msg.arg1;
        // arg1 carries the row position the adapter passed to addGroupFav or deleteGroupFav, and
        // obj carries the new status as an Integer.
        GroupInfo groupInfo = dataList.get(pos);
        groupInfo.setFavStatus(fav);
        dataList.set(pos, groupInfo);
        if (favouriteGroupAdapter != null)
            favouriteGroupAdapter.notifyDataSetChanged();
    }

    /**
     * A Handler with no Looper argument binds to the constructing thread's Looper, so model
     * replies from worker threads run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            favouriteGroupView.setMCProgressDissmiss();
            switch (msg.what) {
                case 1:
                    if (type == TYPE_REFRESH) {
                        dealRefresh(msg);
                    } else if (type == TYPE_LOADMORE) {
                        dealLoadMore(msg);
                    }
                    favouriteGroupView.setListViewStopFresh();
                    break;
                case 2:
                    oprationFav(msg);
                    break;
                case 3:
                    oprationFav(msg);
                    break;
                case 4:
                    if (type == TYPE_LOADMORE)
                        favouriteGroupView.setListViewPullLoadMore(true);
                    favouriteGroupView.setListViewStopFresh();
                    break;
                default:
                    break;
            }
        }
    };

    public void initData() {
        // The cache is read synchronously; a non-null list is shown at once and a refresh is still
        // started.
        FavouriteGroupBean bean = favouriteGroupModel.getFavGroupListFromCache(userMediator.getCurrentUid());
        String count = "";
        if (bean != null) {
            dataList = bean.getDataList();
            count = bean.getCount();
        }
        if (dataList != null) {
            bindData(count);
            favouriteGroupView.setListViewStartRefresh();
        } else {
            favouriteGroupView.setMCProgressShow();
            getData(TYPE_REFRESH);
        }

    }

    public void getData(int type) {
        this.type = type;
        favouriteGroupModel.getFavGroupListFromService(userMediator.getCurrentUid(), focusTime, mHandler);
    }

    public void onRefresh() {
        // An empty cursor asks for the newest page.
        focusTime = "";
        favouriteGroupView.setRefreshTime(DateUtil.formatDate(favouriteGroupModel.getRelationRefreshtime(userMediator.getCurrentUid())));
        getData(TYPE_REFRESH);
        favouriteGroupView.setListViewPullRefresh(false);
    }

    public void onLoadMore() {
        if (dataList != null && dataList.size() > 0)
            focusTime = dataList.get(dataList.size() - 1).getLastFocusTime();
        getData(TYPE_LOADMORE);
        // Load-more stays off while a request is pending. initLoadMoreEnable turns it back on when
        // a full page arrives, and a failed reply (4) does too.
        favouriteGroupView.setListViewPullLoadMore(false);
    }

    private void bindData(String count) {
        if (dataList != null && dataList.size() != 0) {
            if (StringUtil.isNotEmpty(count)) {
                favouriteGroupView.setCountTextView(count + "个关注");
            }
            // A new adapter is built on each bind, so oprationFav's notifyDataSetChanged reaches
            // only the latest one.
            favouriteGroupAdapter = new FavouriteGroupAdapter(mContext, dataList, this);
            favouriteGroupView.setListView(favouriteGroupAdapter);
        }
    }


    @Override
    public void addGroupFav(String groupUid, int postion) {
        favouriteGroupModel.addFavGroup(userMediator.getCurrentUid(), groupUid, mHandler, postion);
    }

    @Override
    public void deleteGroupFav(String groupUid, int postion) {
        favouriteGroupModel.deleteFavGroup(userMediator.getCurrentUid(), groupUid, mHandler, postion);
    }

    public void onItemClick(String groupUid) {
        Intent intent = new Intent(mContext, GroupProfileActivity.class);
        intent.putExtra("GROUP_UID", groupUid);
        mContext.startActivity(intent);
    }


}
