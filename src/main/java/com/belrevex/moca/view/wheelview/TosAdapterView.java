package com.belrevex.moca.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A ViewGroup showing items of an Adapter with one selected item. The selection listener is told
 * after a layout in which the selection differs from the one it was last told about.
 */
public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {

	public static final int INVALID_POSITION = -1;

	public interface OnItemSelectedListener {
		/** view is the child showing the selected item; its tag is its child index as a string. */
		void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(TosAdapterView<?> parent);
	}

	private OnItemSelectedListener mOnItemSelectedListener;
	int mSelectedPosition = INVALID_POSITION;
	private int mNotifiedPosition = INVALID_POSITION;
	private boolean mNotifyPending;

	public TosAdapterView(Context context) {
		super(context);
	}

	public TosAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TosAdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	/** The child view showing the selected item, or null before layout. */
	public abstract View getSelectedView();

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	public final OnItemSelectedListener getOnItemSelectedListener() {
		return mOnItemSelectedListener;
	}

	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	public long getSelectedItemId() {
		T adapter = getAdapter();
		return adapter == null || mSelectedPosition < 0 ? -1 : adapter.getItemId(mSelectedPosition);
	}

	public int getCount() {
		T adapter = getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	/** Forgets what the listener was told, so the next layout reports the selection again. */
	void resetSelectionNotified() {
		mNotifiedPosition = INVALID_POSITION;
	}

	/** Called at the end of each layout: queues one report if the selection changed. */
	void checkSelectionChanged() {
		if (mNotifiedPosition == mSelectedPosition || mNotifyPending) {
			return;
		}
		mNotifyPending = true;
		post(new Runnable() {
			@Override
			public void run() {
				mNotifyPending = false;
				fireOnSelected();
			}
		});
	}

	private void fireOnSelected() {
		if (mNotifiedPosition == mSelectedPosition) {
			return;
		}
		View selected = getSelectedView();
		if (mSelectedPosition >= 0 && selected == null) {
			// Not laid out yet: the next layout reports it.
			return;
		}
		mNotifiedPosition = mSelectedPosition;
		if (mOnItemSelectedListener == null) {
			return;
		}
		if (mSelectedPosition >= 0) {
			mOnItemSelectedListener.onItemSelected(this, selected, mSelectedPosition, getSelectedItemId());
		} else {
			mOnItemSelectedListener.onNothingSelected(this);
		}
	}
}
