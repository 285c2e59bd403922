/*
 * Screen for the list of followed groups, acting as the view side of FavouriteGroupPrenster. Setup
 * sets up a pull-to-refresh list with a count header, then initData creates the presenter and asks
 * it to load. Pulls from the top or bottom are routed to the presenter's refresh or load-more, and
 * the presenter calls back through IFavouriteGroupView to set the adapter, title, count, paging
 * mode and progress dialog. mRefreshedView remembers the widget that was last pulled, so the
 * loading state can be ended when a load finishes.
 */
package com.belrevex.moca.view.setting.friends;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.model.group.GroupInfo;
import com.belrevex.moca.view.base.RunwayAbstractActivity;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * 关注群组列表
 *
 */
public class FavouriteGroupActivity extends RunwayAbstractActivity implements OnItemClickListener, IFavouriteGroupView, OnRefreshListener<ListView> {

    private TextView titleTextView;
    private TextView countTextView;

    private FavouriteGroupPrenster prenster;
    private PullToRefreshListView listView;
    /**
     * Null until the first pull; cleanLoading checks for that before completing the refresh.
     */
    private PullToRefreshBase<?> mRefreshedView;

    @Override
    protected void initView() {
        mView = (ViewGroup) View.inflate(this, R.layout.favourite_group_activity, null);

        listView = (PullToRefreshListView) findViewById(R.id.list_find_group);
        // With these flags image loading keeps running during a normal scroll and pauses only
        // during a fling.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        listView.setLoadingDrawable(getResources().getDrawable(R.drawable.refresh_arrow));
        listView.setOnRefreshListener(this);
        // BOTH allows pulling from the top to refresh and from the bottom to load more;
        // setListViewPullLoadMore narrows this once there is nothing more to load.
        listView.setMode(Mode.BOTH);

        listView.setOnItemClickListener(this);

        //关注标题、数量
        titleTextView = (TextView) findViewById(R.id.tv_middle);

		countTextView = new TextView(this);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 
				(int)getResources().getDimension(R.dimen.dimens_xh_20dp));
		countTextView.setLayoutParams(layoutParams);
		countTextView.setTextSize(12);
		countTextView.setTextColor(Color.GRAY);
		countTextView.setBackgroundColor(getResources().getColor(R.color.relation_count_bg));
		countTextView.setGravity(Gravity.CENTER);

		// Added as a header, the count row takes list position 0, so group rows begin after it.
		listView.getRefreshableView().addHeaderView(countTextView);
        listView.setOnItemClickListener(this);

    }

    @Override
    protected void initData() {
        // The presenter exists only from here on; onRefresh, onLoadMore and onItemClick all call
        // it.
        prenster = new FavouriteGroupPrenster(this);
        prenster.initData();
    }

    @Override
    protected void setListener() {
    }


    @Override
    protected void onClickEvent(View v) {
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public int getTitleStyle() {
        titleManager.setTitle(2, "", 0);
        return 1;
    }

    @Override
    protected void initMediator() {
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        mRefreshedView = refreshView;
        // The current mode tells which end was pulled: the top refreshes and the bottom loads the
        // next page, while other modes do nothing.
        switch (mRefreshedView.getCurrentMode()) {
            case PULL_FROM_START:
                this.onRefresh();
                break;
            case PULL_FROM_END:
                this.onLoadMore();
                break;
            default:
                break;
        }

    }

    /**
     * Shared end of loading for both refresh and load-more: stops the pull animation, if a pull
     * started it, and closes any progress dialog.
     */
    protected void cleanLoading() {
        if (mRefreshedView != null) {
            mRefreshedView.onRefreshComplete();
        }
        ProgressDialogHelper.dismiss();
    }

    public void onRefresh() {
        prenster.onRefresh();
    }

    public void onLoadMore() {
        prenster.onLoadMore();

    }

    @Override
    public void setRefreshTime(String formatRefreshTime) {
    }

    @Override
    public void setListView(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    @Override
    public void stopLoadMore() {
        cleanLoading();
    }

    @Override
    public void setListViewStartRefresh() {
    }

    @Override
    public void setListViewStopFresh() {
        cleanLoading();
    }

    @Override
    public void setListViewPullRefresh(final boolean refreshed) {
    }

    @Override
    public void setListViewPullLoadMore(boolean loadMore) {
        if (loadMore) {
            listView.setMode(Mode.BOTH);
        } else {
            // Pull from the bottom is turned off once the presenter reports that no more pages are
            // left, and BOTH brings it back.
            listView.setMode(Mode.PULL_FROM_START);
        }
    }

    @Override
    public void setCountTextView(String countStr) {
		countTextView.setText(countStr);
    }

    @Override
    public void setTitleTextView(String titleStr) {
        titleTextView.setText(titleStr);
    }

    @Override
    public void setMCProgressShow() {
        ProgressDialogHelper.show(getResources().getString(R.string.loading), this);
    }

    @Override
    public void setMCProgressDissmiss() {
        ProgressDialogHelper.dismiss();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is looked up through the parent so header rows are taken into account;
        // positions with no group data, such as the count header, give null and are ignored.
        GroupInfo ge = (GroupInfo) parent.getItemAtPosition(position);
        if (ge != null) {
            prenster.onItemClick(ge.getGroupID());
        }

    }

}
