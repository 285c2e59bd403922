package com.belrevex.moca.view.notice.listviewcusview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons behind one list row, filled by a {@link SwipeMenuCreator}; index order is the order
 * items were added, left to right.
 */
public class SwipeMenu {

	private final Context mContext;
	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();
	private int mViewType;

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}

	/** The adapter view type of the row this menu belongs to. */
	public int getViewType() {
		return mViewType;
	}

	void setViewType(int viewType) {
		mViewType = viewType;
	}
}
