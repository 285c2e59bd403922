package com.belrevex.moca.view.widget.swipeview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.util.LinkedList;

/**
 * 卡片堆: shows the adapter's items as a stack of up to MAX_VISIBLE cards, the current item on
 * top. The top card follows the finger; released further than a quarter of the width from where
 * it started it leaves to that side (right is a like, left a dislike) and the next item comes up,
 * otherwise it returns. A tap on it is a click. When no item is left the listener is told so it
 * can load more; items appended to the same adapter then follow on.
 */
public class CardStackView extends FrameLayout {

	private static final int MAX_VISIBLE = 3;
	private static final float MAX_ROTATION = 15f;

	public interface CardStackListener {
		/** While the top card is dragged: fromLeft when it is moved to the left, by 0..1 of the way. */
		void onUpdateProgress(boolean fromLeft, float scrollProgressPercent, View views);

		/** The top card left: choice true to the right (like), false to the left. */
		void onChoiceMade(boolean choice, View views);

		/** The top card was let go too early and returns. */
		void onCancelled(View views);

		/** itemsLeft items remain after the top one left. */
		void onAdapterAboutToEmpty(int itemsLeft);

		void onClickView(View views);
	}

	private BaseAdapter mAdapter;
	private CardStackListener mListener;
	/** Index of the item on the top card. */
	private int mIndex;
	private Object mLastChosenItem;
	/** The cards in sight, top card first. */
	private final LinkedList<View> mCards = new LinkedList<View>();
	private final int mTouchSlop;

	private float mDownX;
	private float mDownY;
	private boolean mDragging;
	private boolean mTouchOnTop;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillCards();
		}

		@Override
		public void onInvalidated() {
			fillCards();
		}
	};

	public CardStackView(Context context) {
		this(context, null);
	}

	public CardStackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCardStackListener(CardStackListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the adapter's items. The same adapter given again goes on from the current item if the
	 * item chosen last is still where it was (items were appended); otherwise it starts at its
	 * first item.
	 */
	public void setAdapter(BaseAdapter adapter) {
		boolean keepPlace = adapter == mAdapter && mIndex > 0 && mIndex - 1 < adapter.getCount()
				&& adapter.getItem(mIndex - 1) == mLastChosenItem;
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (!keepPlace) {
			mIndex = 0;
			mLastChosenItem = null;
		}
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		fillCards();
	}

	/** The cards in sight, top card first. */
	public LinkedList<View> getmCards() {
		return mCards;
	}

	/** Puts every card in sight back at rest. */
	public void onResetView() {
		fillCards();
	}

	public void selectRight() {
		chooseTop(true);
	}

	public void selectLeft() {
		chooseTop(false);
	}

	/** Builds the cards for the items from the current one on; the top card is the last child. */
	private void fillCards() {
		LinkedList<View> old = new LinkedList<View>(mCards);
		for (View card : mCards) {
			removeView(card);
		}
		mCards.clear();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		int visible = Math.min(MAX_VISIBLE, count - mIndex);
		for (int i = 0; i < visible; i++) {
			View convert = old.isEmpty() ? null : old.removeFirst();
			View card = mAdapter.getView(mIndex + i, convert, this);
			resetCard(card, i);
			ViewGroup.LayoutParams lp = card.getLayoutParams();
			addView(card, 0, lp instanceof FrameLayout.LayoutParams ? lp : new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mCards.addLast(card);
		}
	}

	/** Cards below the top one sit a little lower and smaller. */
	private void resetCard(View card, int depth) {
		card.animate().cancel();
		card.setTranslationX(0);
		card.setTranslationY(depth * 12 * getResources().getDisplayMetrics().density);
		card.setRotation(0);
		float scale = 1f - depth * 0.05f;
		card.setScaleX(scale);
		card.setScaleY(scale);
	}

	private void chooseTop(final boolean choice) {
		final View top = mCards.peek();
		if (top == null) {
			return;
		}
		mCards.removeFirst();
		mLastChosenItem = mAdapter.getItem(mIndex);
		mIndex++;
		float width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		top.animate().translationX((choice ? 1.5f : -1.5f) * width).rotation(choice ? MAX_ROTATION : -MAX_ROTATION)
				.setDuration(250).withEndAction(new Runnable() {
					@Override
					public void run() {
						removeView(top);
					}
				}).start();
		// The next cards come up now: the remaining cards move one step up and a new one goes under.
		for (int i = 0; i < mCards.size(); i++) {
			resetCard(mCards.get(i), i);
		}
		int count = mAdapter.getCount();
		int nextIndex = mIndex + mCards.size();
		if (mCards.size() < MAX_VISIBLE && nextIndex < count) {
			View card = mAdapter.getView(nextIndex, null, this);
			resetCard(card, mCards.size());
			ViewGroup.LayoutParams lp = card.getLayoutParams();
			addView(card, 0, lp instanceof FrameLayout.LayoutParams ? lp : new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mCards.addLast(card);
		}
		if (mListener != null) {
			mListener.onChoiceMade(choice, top);
			int itemsLeft = count - mIndex;
			if (itemsLeft <= 0) {
				mListener.onAdapterAboutToEmpty(itemsLeft);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View top = mCards.peek();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			mTouchOnTop = top != null && ev.getX() >= top.getLeft() && ev.getX() <= top.getRight()
					&& ev.getY() >= top.getTop() && ev.getY() <= top.getBottom();
			return mTouchOnTop;
		case MotionEvent.ACTION_MOVE:
			return mTouchOnTop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View top = mCards.peek();
		if (top == null) {
			return false;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			mTouchOnTop = true;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging) {
				float width = Math.max(1, getWidth());
				top.setTranslationX(dx);
				top.setTranslationY(dy);
				top.setRotation(MAX_ROTATION * dx / width);
				if (mListener != null) {
					mListener.onUpdateProgress(dx < 0, Math.min(1f, Math.abs(dx) / (width / 4f)), top);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDragging) {
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && mListener != null) {
					mListener.onClickView(top);
				}
				return true;
			}
			mDragging = false;
			if (Math.abs(dx) > getWidth() / 4f) {
				chooseTop(dx > 0);
			} else {
				top.animate().translationX(0).translationY(0).rotation(0).setDuration(200).start();
				if (mListener != null) {
					mListener.onCancelled(top);
				}
			}
			return true;
		}
		return true;
	}
}
