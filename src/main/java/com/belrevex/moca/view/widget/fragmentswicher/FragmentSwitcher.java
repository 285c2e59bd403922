package com.belrevex.moca.view.widget.fragmentswicher;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows one page of a FragmentPagerAdapter at a time, without swiping: the page shown is the one
 * last given to {@link #setCurrentItem(int)}. Pages leave through the adapter (detached, so they
 * keep their state) and come back through it. A page asked for before the adapter has it is
 * shown once the adapter reports the change.
 */
public class FragmentSwitcher extends FrameLayout {

	private FragmentPagerAdapter mAdapter;
	private Object mCurrentFragment;
	private int mCurrentItem = -1;
	private int mPendingItem = -1;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (mPendingItem >= 0 && mAdapter != null && mPendingItem < mAdapter.getCount()) {
				int item = mPendingItem;
				mPendingItem = -1;
				setCurrentItem(item);
			}
		}
	};

	public FragmentSwitcher(Context context) {
		super(context);
		ensureId();
	}

	public FragmentSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		ensureId();
	}

	private void ensureId() {
		if (getId() == View.NO_ID) {
			// The adapter puts the pages in the container with this view's id.
			setId(View.generateViewId());
		}
	}

	public void setAdapter(FragmentPagerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
			if (mCurrentFragment != null) {
				mAdapter.startUpdate(this);
				mAdapter.destroyItem(this, mCurrentItem, mCurrentFragment);
				mAdapter.finishUpdate(this);
			}
		}
		mAdapter = adapter;
		mCurrentFragment = null;
		mCurrentItem = -1;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
	}

	public void setCurrentItem(int item) {
		if (mAdapter == null || item < 0) {
			return;
		}
		if (item >= mAdapter.getCount()) {
			mPendingItem = item;
			return;
		}
		if (item == mCurrentItem && mCurrentFragment != null) {
			return;
		}
		mPendingItem = -1;
		mAdapter.startUpdate(this);
		if (mCurrentFragment != null) {
			mAdapter.destroyItem(this, mCurrentItem, mCurrentFragment);
		}
		mCurrentFragment = mAdapter.instantiateItem(this, item);
		mAdapter.setPrimaryItem(this, item, mCurrentFragment);
		mAdapter.finishUpdate(this);
		mCurrentItem = item;
	}
}
