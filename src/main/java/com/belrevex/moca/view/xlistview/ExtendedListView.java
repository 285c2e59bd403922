package com.belrevex.moca.view.xlistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.R;

/**
 * 下拉刷新、上拉加载更多的ListView. Its first header view is the refresh header (so adapter item 0
 * is at list position 1) and its last footer view is the load-more footer. A pull down released
 * past the header's height calls onRefresh once; a pull up at the end released past
 * PULL_LOAD_MORE_DELTA (or a click on the footer) calls onLoadMore once. Each stays in progress
 * until stopRefresh / stopLoadMore (or onHeaderRefreshComplete / onFooterRefreshComplete).
 */
public class ExtendedListView extends ListView implements AbsListView.OnScrollListener {

	/** 拉动阻力 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 上拉超过此距离(dp)松开即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	private static final int SCROLL_DURATION = 300;

	/** 刷新、加载更多回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** The same two calls for the screens that listen by this name. */
	public interface OnListRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	/** A screen that takes both calls of the list it shows, and a tap on the list. */
	public interface ListClickListener extends IXListViewListener {
		void OnClick();
	}

	/** Scrolling reports. */
	public interface OnPositionChangedListener {
		/** The first visible position changed; scrollBarPanel is the panel beside the bar, or null. */
		void onPositionChanged(ExtendedListView listView, int position, View scrollBarPanel);

		/** The list's own scroll offset changed. */
		void onScollPositionChanged(View view, int scrollY);

		/** Every scroll report of the list. */
		void onScollerChanged(AbsListView view, ExtendedListView topView, int firstVisibleItem, int visibleItemCount,
				int totalItemCount);
	}

	private XListViewHeader mHeaderView;
	private TextView mHeaderTimeView;
	private XListViewFooter mFooterView;
	private boolean mIsFooterReady;

	private IXListViewListener mListViewListener;
	private OnListRefreshListener mOnListRefreshListener;
	private OnPositionChangedListener mPositionChangedListener;
	private AbsListView.OnScrollListener mScrollListener;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/** False once the screen says there is nothing more to load. */
	private boolean mHasMore = true;

	private float mLastY = -1;
	private int mHeaderHeight;
	private int mPullLoadMoreDelta;
	private int mLastFirstVisible = -1;
	private ValueAnimator mHeaderAnimator;
	private ValueAnimator mFooterAnimator;

	public ExtendedListView(Context context) {
		super(context);
		initWithContext(context, null);
	}

	public ExtendedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context, attrs);
	}

	public ExtendedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context, attrs);
	}

	private void initWithContext(Context context, AttributeSet attrs) {
		super.setOnScrollListener(this);
		mHeaderHeight = dp(60);
		mPullLoadMoreDelta = dp(PULL_LOAD_MORE_DELTA);
		mHeaderView = attrs == null ? new XListViewHeader(context) : new XListViewHeader(context, attrs);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		addHeaderView(mHeaderView, null, false);
		mFooterView = new XListViewFooter(context);
		mFooterView.hide();
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, after any footers the screen added, so it stays the last one.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/** 启用或禁用下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable && !mPullRefreshing) {
			mHeaderView.setVisiableHeight(0);
		}
	}

	/** 启用或禁用上拉加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterView.hide();
		} else {
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public void setRefreshEnabled(boolean enable) {
		setPullRefreshEnable(enable);
	}

	public void setLoadMoreEnabled(boolean enable) {
		setPullLoadEnable(enable);
	}

	/** The footer's text while not loading (null for the default hint). */
	public void setFooterText(String text) {
		mFooterView.setNormalText(text);
	}

	/** Ends the load in progress; with false, the footer stays but asks for no more. */
	public void setHasMore(boolean hasMore) {
		mHasMore = hasMore;
		stopLoadMore();
	}

	public void setHeaderEnabled(boolean enable) {
		setPullRefreshEnable(enable);
	}

	public void setFooterEnabled(boolean enable) {
		setPullLoadEnable(enable);
	}

	/** 停止刷新, 收起头部 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/** 停止加载更多 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public void onHeaderRefreshComplete() {
		stopRefresh();
	}

	public void onFooterRefreshComplete() {
		stopLoadMore();
	}

	/** 设置上次刷新时间 */
	public void setRefreshTime(String time) {
		if (mHeaderTimeView != null) {
			mHeaderTimeView.setText(time);
		}
	}

	public void setLastRefreshTime(String time) {
		setRefreshTime(time);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setOnListRefreshListener(OnListRefreshListener listener) {
		mOnListRefreshListener = listener;
	}

	public void setOnPositionChangedListener(OnPositionChangedListener listener) {
		mPositionChangedListener = listener;
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mScrollListener = listener;
	}

	/**
	 * 代码触发刷新: shows the header as refreshing at the top of the list; with notify the
	 * listener's onRefresh is called at once. Does nothing while a refresh runs.
	 */
	public void startRefresh(boolean notify) {
		if (mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		if (mHeaderAnimator != null) {
			mHeaderAnimator.cancel();
		}
		mHeaderView.setVisiableHeight(mHeaderHeight);
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		setSelection(0);
		if (notify) {
			notifyRefresh();
		}
	}

	public void triggerRefresh(boolean notify) {
		startRefresh(notify);
	}

	private void notifyRefresh() {
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
		if (mOnListRefreshListener != null) {
			mOnListRefreshListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading || !mHasMore) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
		if (mOnListRefreshListener != null) {
			mOnListRefreshListener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		mHeaderView.setVisiableHeight((int) delta + currentHeaderHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			if (currentHeaderHeight() > mHeaderHeight) {
				mHeaderView.setState(XListViewHeader.STATE_READY);
			} else {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		setSelection(0);
	}

	/** The height last given to the header, which layout may not have applied yet. */
	private int currentHeaderHeight() {
		View container = mHeaderView.getChildAt(0);
		return container == null || container.getLayoutParams() == null ? 0
				: Math.max(0, container.getLayoutParams().height);
	}

	private void resetHeaderHeight() {
		int height = currentHeaderHeight();
		int target = mPullRefreshing ? mHeaderHeight : 0;
		if (mPullRefreshing && height <= mHeaderHeight) {
			// 正在刷新且头部未完全显示: keep it as it is
			target = height;
		}
		animateHeader(height, target);
	}

	private void animateHeader(int from, int to) {
		if (mHeaderAnimator != null) {
			mHeaderAnimator.cancel();
		}
		if (from == to) {
			mHeaderView.setVisiableHeight(to);
			return;
		}
		mHeaderAnimator = ValueAnimator.ofInt(from, to);
		mHeaderAnimator.setDuration(SCROLL_DURATION);
		mHeaderAnimator.setInterpolator(new DecelerateInterpolator());
		mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mHeaderView.setVisiableHeight((Integer) animation.getAnimatedValue());
			}
		});
		mHeaderAnimator.start();
	}

	private void updateFooterHeight(float delta) {
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading && mHasMore) {
			mFooterView.setState(height > mPullLoadMoreDelta ? XListViewFooter.STATE_READY
					: XListViewFooter.STATE_NORMAL);
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin <= 0) {
			return;
		}
		if (mFooterAnimator != null) {
			mFooterAnimator.cancel();
		}
		mFooterAnimator = ValueAnimator.ofInt(bottomMargin, 0);
		mFooterAnimator.setDuration(SCROLL_DURATION);
		mFooterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mFooterView.setBottomMargin((Integer) animation.getAnimatedValue());
			}
		});
		mFooterAnimator.start();
	}

	private boolean atEnd() {
		return getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (currentHeaderHeight() > 0 || deltaY > 0)) {
				// 第一项显示, 头部显示或者下拉
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && atEnd() && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// 最后一项, 已上拉或者要上拉
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && currentHeaderHeight() > 0) {
				if (mEnablePullRefresh && !mPullRefreshing && currentHeaderHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					notifyRefresh();
				}
				resetHeaderHeight();
			}
			if (atEnd() && mFooterView.getBottomMargin() > 0) {
				if (mEnablePullLoad && mFooterView.getBottomMargin() > mPullLoadMoreDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mPositionChangedListener != null) {
			mPositionChangedListener.onScollPositionChanged(this, t);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		if (mPositionChangedListener != null) {
			mPositionChangedListener.onScollerChanged(view, this, firstVisibleItem, visibleItemCount, totalItemCount);
			if (firstVisibleItem != mLastFirstVisible) {
				mLastFirstVisible = firstVisibleItem;
				mPositionChangedListener.onPositionChanged(this, firstVisibleItem, null);
			}
		}
	}
}
