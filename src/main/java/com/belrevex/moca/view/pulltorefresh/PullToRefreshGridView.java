/*
 * Wraps a GridView for pull-to-refresh. The base container builds the grid through
 * createRefreshableView, asks isReadyForPullStart and isReadyForPullEnd whether a pull may begin
 * at the top or bottom edge, and calls scrollRefreshableViewToEnd to jump to the last item. Both
 * checks let a pull start when the adapter is unset or empty.
 */
package com.belrevex.moca.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView that can be pulled down to refresh and pulled up to load the next page.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context, attrs);
		gridView.setId(android.R.id.list);
		return gridView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView grid = getRefreshableView();
		ListAdapter adapter = grid.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// Any scroll past the first row means the grid is not at its top; otherwise the first
		// child must not sit above the top padding.
		if (grid.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = grid.getChildAt(0);
		return first == null || first.getTop() >= grid.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		GridView grid = getRefreshableView();
		ListAdapter adapter = grid.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int lastVisible = grid.getLastVisiblePosition();
		if (lastVisible < grid.getCount() - 1) {
			return false;
		}
		// Children are counted from the first visible position, so with positions 8 to 12 on
		// screen, position 12 is child 4; a pull is allowed once its bottom is inside the bottom
		// padding.
		View lastChild = grid.getChildAt(lastVisible - grid.getFirstVisiblePosition());
		return lastChild == null || lastChild.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
	}

	@Override
	protected void scrollRefreshableViewToEnd() {
		GridView grid = getRefreshableView();
		// An empty grid has no last position to select.
		if (grid.getCount() > 0) {
			grid.setSelection(grid.getCount() - 1);
		}
	}
}
