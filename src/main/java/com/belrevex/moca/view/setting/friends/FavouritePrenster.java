/*
 * Presents the user's following list. initData shows the cached FavouriteBean and then starts a
 * refresh. getData asks FavouriteModel for the page after lastFocusTime, and the reply lands on
 * mHandler. The type field decides whether code 1 replaces dataList or appends to it; code 0
 * resets the pull state after a failure, and code 2 applies a follow or unfollow result to the row
 * at arg1 and shows a toast. lastCount keeps the list size from before a load-more so the view can
 * scroll to the first new row.
 */
package com.belrevex.moca.view.setting.friends;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.StringUtil;

import java.util.List;

public class FavouritePrenster extends AbstractPresenter implements FavButtonClickListener.FavOpration {

	private FavouriteModel favouriteModel;
	private IFavouriteView favouriteView;
	private FavouriteAdapter adapter;
	private static final int TYPE_REFRESH = 1;
	private static final int TYPE_LOADMORE = 2;
	/**
	 * Empty means the newest page; after each load-more it holds the last row's focus time.
	 */
	private String lastFocusTime = "";
	private Context mContext;
	private List<Person> dataList;
	/**
	 * Example: a refresh of 20 rows sets this to 20; a load-more then selects row 20, the first
	 * new one, and sets it to 40.
	 */
	private int lastCount;
	private int type;

	public FavouritePrenster(Activity mContext) {
		super();
		// The activity must implement IFavouriteView or the cast throws.
		this.favouriteView = (IFavouriteView) mContext;
		this.mContext = mContext;
		this.favouriteModel = new FavouriteModel(friendMediator);
		favouriteView.setTitleTextView("关注");
		favouriteView.setListViewPullRefresh(true);
		favouriteView.setListViewPullLoadMore(true);
	}

	private void dealRefresh(Message msg) {
		String count = "";
		FavouriteBean bean = (FavouriteBean) msg.obj;
		if (bean != null) {
			if (dataList != null) {
				dataList.clear();
			}
			dataList = bean.getDataList();
			count = bean.getFavCount();
		}
		bindData(count);
		favouriteView.setListViewStopFresh();
		favouriteView.setListViewPullRefresh(true);
		lastCount = dataList == null ? 0 : dataList.size();
		initLoadMoreEnable(dataList);
	}

	private void dealLoadMore(Message msg) {
		String count = "";
		FavouriteBean bean = (FavouriteBean) msg.obj;
		List<Person> tmpList = null;
		if (bean != null) {
			tmpList = bean.getDataList();
			count = bean.getFavCount();
		}
		// A load-more that arrives before any list exists adopts the page as the list.
		if (tmpList != null) {
			if (dataList == null)
				dataList = tmpList;
			else
				dataList.addAll(tmpList);
		}
		if (dataList != null && dataList.size() > 0) {
			lastFocusTime = dataList.get(dataList.size() - 1).getFocusTime();
		}
		favouriteView.stopLoadMore();
		bindData(count);
		// lastCount still holds the size from before the append here; it is updated only after
		// load-more is re-evaluated.
		favouriteView.setSelectPostion(lastCount);
		initLoadMoreEnable(tmpList);
		lastCount = dataList == null ? 0 : dataList.size();
	}

	/**
	 * A 20-row page keeps load-more on and a shorter one turns it off; null or empty leaves it as
	 * onLoadMore set it, which is off.
	 */
	private void initLoadMoreEnable(List<Person> tmpList) {
		if (tmpList != null && tmpList.size() > 0) {
			if (tmpList.size() < 20)
				favouriteView.setListViewPullLoadMore(false);
			else
				favouriteView.setListViewPullLoadMore(true);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			favouriteView.setMCProgressDissmiss();
			switch (msg.what) {
			// 0 is the model's error reply, and it stops the pending request and re-enables pulling.
			case 0:
				favouriteView.setListViewStopFresh();
				favouriteView.setListViewPullRefresh(true);
				if (type == TYPE_LOADMORE) {
					favouriteView.stopLoadMore();
					favouriteView.setListViewPullLoadMore(true);
				}
				break;
			case 1:
				if (type == TYPE_REFRESH) {
					dealRefresh(msg);
				} else if (type == TYPE_LOADMORE) {
					dealLoadMore(msg);
				}
				favouriteView.setListViewStopFresh();
				break;
			// Only success is handled; the model's failure code 3 falls to default and only
			// dismisses progress.
			case 2:
				FavBean fav = (FavBean) msg.obj;
				int pos = msg.arg1;
				Person person = dataList.get(pos);
				person.setFav(fav.getFav());
				// A status of 1 is taken as followed for the toast; any other value as unfollowed.
				if (fav.getFav() == 1) {
					ToastUtil.showToast("关注成功", mContext);
				} else {
					ToastUtil.showToast("已取消关注", mContext);
				}
				person.setEachotherFav(fav.getEach_fav());
				dataList.set(pos, person);
				if (adapter != null)
					adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	public void onRefresh() {
		lastFocusTime = "";
		// (focusTime用来分页加载。首次加载时，传入空字符串，取最新关注的20条数据)
		favouriteView.setRefreshTime(DateUtil
				.formatDate(favouriteModel.getRelationRefreshtime(userMediator.getCurrentUid())));
		getData(TYPE_REFRESH);
		favouriteView.setListViewPullRefresh(false);
	}

	public void onLoadMore() {
		if (dataList != null && dataList.size() > 0)
			lastFocusTime = dataList.get(dataList.size() - 1).getFocusTime();
		getData(TYPE_LOADMORE);
		favouriteView.setListViewPullLoadMore(false);

	}

	public void initData() {
		FavouriteBean bean = favouriteModel.getFavouriteListFromCache(userMediator.getCurrentUid());
		String count = "";
		if (bean != null) {
			dataList = bean.getDataList();
			count = bean.getFavCount();
		}
		if (dataList != null) {
			bindData(count);
			// Cached rows stay visible while the view's refresh runs.
			favouriteView.setListViewStartRefresh();
		} else {
			favouriteView.setMCProgressShow();
			getData(TYPE_REFRESH);
		}
	}

	private void getData(int type) {
		this.type = type;
		// type was stored first, so the handler can route the reply when it arrives.
		favouriteModel.getRelationListFromService(userMediator.getCurrentUid(), mHandler, lastFocusTime);
	}

	private void bindData(String count) {
		if (dataList != null && dataList.size() != 0) {
			if (StringUtil.isNotEmpty(count)) {
				favouriteView.setCountTextView(count + "位关注");
			}
			adapter = new FavouriteAdapter(mContext, dataList, this);
			favouriteView.setListView(adapter);
		}
	}

	@Override
	public void addFriendList(String uid, int postion) {
		favouriteModel.addRelation(userMediator.getCurrentUid(), uid, mHandler, postion);
	}

	@Override
	public void deleteFriendList(String uid, int postion) {
		favouriteModel.delRelation(userMediator.getCurrentUid(), uid, mHandler, postion);
	}

}
