package com.belrevex.moca.view.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that can be pulled down to refresh and pulled up to load more.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, Mode mode) {
		super(context);
		setMode(mode);
	}

	/**
	 * The list carries one empty, unselectable header view from the start and one empty footer
	 * view from its first adapter on, so item positions reported by the list count that header:
	 * the first adapter item is at position 1.
	 */
	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new InternalListView(context, attrs);
		listView.setId(android.R.id.list);
		listView.addHeaderView(new FrameLayout(context), null, false);
		return listView;
	}

	private static class InternalListView extends ListView {
		private final FrameLayout mFooterFrame;
		private boolean mAddedFooter;

		InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			mFooterFrame = new FrameLayout(context);
		}

		@Override
		public void setAdapter(ListAdapter adapter) {
			if (!mAddedFooter) {
				addFooterView(mFooterFrame, null, false);
				mAddedFooter = true;
			}
			super.setAdapter(adapter);
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (list.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = list.getChildAt(0);
		return first == null || first.getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int last = list.getCount() - 1;
		int lastVisible = list.getLastVisiblePosition();
		if (lastVisible < last) {
			return false;
		}
		View lastChild = list.getChildAt(lastVisible - list.getFirstVisiblePosition());
		return lastChild == null || lastChild.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	@Override
	protected void scrollRefreshableViewToEnd() {
		ListView list = getRefreshableView();
		if (list.getCount() > 0) {
			list.setSelection(list.getCount() - 1);
		}
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}
}
