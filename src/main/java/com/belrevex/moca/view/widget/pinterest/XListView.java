/*
 * Builds all of its content from plain views in the constructor: a ScrollView subclass holding a
 * vertical LinearLayout of header, a row of equal-weight columns, and footer. layoutItems adds
 * every adapter item, not only the visible ones, choosing a column by the summed measured heights
 * so far. The pull gestures are read inside the inner ScrollView. The header's visible height acts
 * as the pull distance at the top, and mPulledUp as the pull distance at the bottom. The flags
 * mPullRefreshing and mPullLoading keep each listener call from repeating until the matching stop
 * method clears them.
 */
package com.belrevex.moca.view.widget.pinterest;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.view.widget.pinterest.internal.PLA_AdapterView;
import com.belrevex.moca.view.xlistview.XListViewHeader;

/**
 * 瀑布流列表: adapter items placed one by one into the shortest of plaColumnNumber columns
 * (default 2), inside a vertical scroll with a pull-down refresh header above and a pull-up
 * load-more footer below. A pull down released past the header height calls onRefresh once; a
 * pull up at the end released past the footer height (or a click on the footer) calls
 * onLoadMore once. Each stays in progress until stopRefresh / stopLoadMore.
 */
public class XListView extends PLA_AdapterView<ListAdapter> {

	/**
	 * Finger pixels per pixel of pull: a 90 px move grows the header or footer pull by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * The only child of this view; all scrolling happens in it.
	 */
	private final InnerScrollView mScrollView;
	private final LinearLayout mColumnsRow;
	private final LinearLayout[] mColumns;
	/**
	 * Summed measured item heights per column, rebuilt from zero on each layout.
	 */
	private final int[] mColumnHeights;
	private final XListViewHeader mHeaderView;
	private final TextView mHeaderTimeView;
	private final TextView mFooterView;
	/**
	 * Release thresholds: a header pulled past 60 dp starts a refresh, and a bottom pull past 50
	 * dp starts a load.
	 */
	private final int mHeaderHeight;
	private final int mFooterHeight;

	private ListAdapter mAdapter;
	/**
	 * The view made last time for each position, handed back to getView as that position's convert
	 * view.
	 */
	private final SparseArray<View> mItemViews = new SparseArray<View>();
	private IXListViewListener mListener;
	private boolean mEnablePullRefresh = true;
	/**
	 * Off by default, so the footer stays hidden until setPullLoadEnable(true).
	 */
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;

	/**
	 * Any data change places every item again from the start.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			layoutItems();
		}

		@Override
		public void onInvalidated() {
			layoutItems();
		}
	};

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int columns = 2;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PinterestLikeAdapterView);
			// A column count of 0 or less becomes 1.
			columns = Math.max(1, a.getInteger(R.styleable.PinterestLikeAdapterView_plaColumnNumber, 2));
			a.recycle();
		}
		mHeaderHeight = dp(60);
		mFooterHeight = dp(50);

		mScrollView = new InnerScrollView(context);
		mScrollView.setFillViewport(true);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);

		mHeaderView = new XListViewHeader(context);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		content.addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mColumnsRow = new LinearLayout(context);
		mColumnsRow.setOrientation(LinearLayout.HORIZONTAL);
		mColumns = new LinearLayout[columns];
		mColumnHeights = new int[columns];
		for (int i = 0; i < columns; i++) {
			mColumns[i] = new LinearLayout(context);
			mColumns[i].setOrientation(LinearLayout.VERTICAL);
			// Width 0 with weight 1 gives each column an equal share of the row.
			mColumnsRow.addView(mColumns[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		content.addView(mColumnsRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setText(R.string.xlistview_footer_hint_normal);
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		content.addView(mFooterView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mFooterHeight));

		mScrollView.addView(content, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(mScrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mItemViews.clear();
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		layoutItems();
	}

	/** Places every adapter item again, reusing each position's previous view. */
	private void layoutItems() {
		for (LinearLayout column : mColumns) {
			column.removeAllViews();
		}
		java.util.Arrays.fill(mColumnHeights, 0);
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// Before the row is laid out, its width falls back to this view's width: 720 px over 2
		// columns gives 360. If both are 0, items are measured without a width limit.
		int columnWidth = (mColumnsRow.getWidth() > 0 ? mColumnsRow.getWidth() : getWidth()) / mColumns.length;
		SparseArray<View> views = new SparseArray<View>();
		for (int position = 0; position < count; position++) {
			// Ties go to the lower column, so the first items fill columns left to right. Heights
			// [300, 280] send the next item to column 1.
			int shortest = 0;
			for (int c = 1; c < mColumns.length; c++) {
				if (mColumnHeights[c] < mColumnHeights[shortest]) {
					shortest = c;
				}
			}
			View view = mAdapter.getView(position, mItemViews.get(position), mColumns[shortest]);
			// A reused view is detached from its old column before it is added to the new one.
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			final int itemPosition = position;
			// The listener is set again on each layout so it reports the current position.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(v, itemPosition, mAdapter.getItemId(itemPosition));
				}
			});
			mColumns[shortest].addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// The item is measured at once so its height counts toward the next item's choice of
			// column.
			view.measure(columnWidth > 0 ? MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// Items of unknown height still alternate between the columns.
			mColumnHeights[shortest] += Math.max(1, view.getMeasuredHeight());
			views.put(position, view);
		}
		// The map is rebuilt from this pass, so positions beyond a shrunk count drop out.
		mItemViews.clear();
		for (int i = 0; i < views.size(); i++) {
			mItemViews.put(views.keyAt(i), views.valueAt(i));
		}
	}

	@Override
	public int getFirstVisiblePosition() {
		// Returns the item with the smallest top whose bottom lies below the scroll top, with item
		// positions converted to scroll coordinates through the row's top. If no item qualifies,
		// it returns 0.
		int scrollY = mScrollView.getScrollY();
		int first = -1;
		int firstTop = Integer.MAX_VALUE;
		for (int i = 0; i < mItemViews.size(); i++) {
			View view = mItemViews.valueAt(i);
			int bottom = mColumnsRow.getTop() + view.getBottom();
			if (bottom > scrollY && mColumnsRow.getTop() + view.getTop() < firstTop) {
				firstTop = mColumnsRow.getTop() + view.getTop();
				first = mItemViews.keyAt(i);
			}
		}
		return first < 0 ? 0 : first;
	}

	@Override
	public void setSelection(int position) {
		View view = mItemViews.get(position);
		// Position 0 or an unknown position scrolls to the very top, where the header is.
		mScrollView.scrollTo(0, position <= 0 || view == null ? 0 : mColumnsRow.getTop() + view.getTop());
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// The header is hidden only if no refresh is in progress.
		if (!enable && !mPullRefreshing) {
			mHeaderView.setVisiableHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Enabling clears any load in progress and resets the footer hint.
		if (enable) {
			mPullLoading = false;
			mFooterView.setText(R.string.xlistview_footer_hint_normal);
		}
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		if (mHeaderTimeView != null) {
			mHeaderTimeView.setText(time);
		}
	}

	/** Shows the header as refreshing; with notify, onRefresh is called at once. */
	public void startRefresh(boolean notify) {
		// A repeated call while refreshing does nothing.
		if (mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		// The list scrolls to the top so the open header can be seen.
		mScrollView.scrollTo(0, 0);
		mHeaderView.setVisiableHeight(mHeaderHeight);
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		if (notify && mListener != null) {
			mListener.onRefresh();
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			mHeaderView.setVisiableHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	private void startLoadMore() {
		// Prevents a second onLoadMore until stopLoadMore or setPullLoadEnable(true) clears the
		// flag.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText(R.string.xlistview_header_hint_loading);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	/**
	 * The header's current visible height, read from the params height of its first child; a
	 * negative or missing value counts as 0.
	 */
	private int headerHeight() {
		View container = mHeaderView.getChildAt(0);
		return container == null || container.getLayoutParams() == null ? 0
				: Math.max(0, container.getLayoutParams().height);
	}

	/** The scroll that takes the pulls at its two ends. */
	private class InnerScrollView extends ScrollView {
		/**
		 * -1 means no gesture is being tracked.
		 */
		private float mLastY = -1;
		/**
		 * Upward pull at the bottom in pixels, already divided by OFFSET_RADIO.
		 */
		private int mPulledUp;

		InnerScrollView(Context context) {
			super(context);
		}

		private boolean atBottom() {
			View child = getChildAt(0);
			// The view is at the bottom once the scroll plus its own height reaches the content
			// height; with no content it always counts as at the bottom.
			return child == null || getScrollY() + getHeight() >= child.getHeight();
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				mLastY = ev.getRawY();
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE && mLastY != -1) {
				float deltaY = ev.getRawY() - mLastY;
				// Steals moves that would pull the header down at the top or pull up at the
				// bottom, before the ScrollView scrolls on them.
				if ((mEnablePullRefresh && getScrollY() == 0 && deltaY > 0)
						|| (mEnablePullLoad && atBottom() && deltaY < 0)) {
					return true;
				}
			}
			return super.onInterceptTouchEvent(ev);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				mPulledUp = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mLastY == -1) {
					mLastY = ev.getRawY();
				}
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// While the header is open the pull continues even if the finger moves back up, so
				// the header also shrinks. A header of 40 px with a delta of +36 becomes 60.
				if (mEnablePullRefresh && getScrollY() == 0 && (headerHeight() > 0 || deltaY > 0)) {
					mHeaderView.setVisiableHeight(headerHeight() + (int) (deltaY / OFFSET_RADIO));
					if (!mPullRefreshing) {
						mHeaderView.setState(headerHeight() > mHeaderHeight ? XListViewHeader.STATE_READY
								: XListViewHeader.STATE_NORMAL);
					}
					// Returning here skips the ScrollView's own handling, so the content does not
					// scroll during a pull.
					return true;
				}
				if (mEnablePullLoad && atBottom() && (mPulledUp > 0 || deltaY < 0)) {
					// An upward move (negative delta) grows the pull: -90 adds 50. A downward move
					// shrinks it, but not below 0.
					mPulledUp = Math.max(0, mPulledUp - (int) (deltaY / OFFSET_RADIO));
					if (!mPullLoading) {
						mFooterView.setText(mPulledUp > mFooterHeight ? R.string.xlistview_footer_hint_ready
								: R.string.xlistview_footer_hint_normal);
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mLastY = -1;
				// On release, a header past the threshold starts a refresh. The header then rests
				// at full height while refreshing, and closes otherwise.
				if (headerHeight() > 0) {
					if (mEnablePullRefresh && !mPullRefreshing && headerHeight() > mHeaderHeight) {
						mPullRefreshing = true;
						mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
						if (mListener != null) {
							mListener.onRefresh();
						}
					}
					mHeaderView.setVisiableHeight(mPullRefreshing ? mHeaderHeight : 0);
				}
				if (mPulledUp > mFooterHeight) {
					startLoadMore();
				}
				mPulledUp = 0;
				break;
			}
			// Releases and moves that are not pulls still reach the ScrollView, so normal
			// scrolling and flings keep working.
			return super.onTouchEvent(ev);
		}
	}
}
