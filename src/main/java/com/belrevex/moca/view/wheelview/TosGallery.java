/*
 * Keeps one float scroll offset, mOffset, as the single record of position. Layout, drags, glides
 * and selection calls all change that offset and then rebuild the children from it through
 * layoutItems. The item size along the axis is taken from adapter item 0 during measure, and every
 * child is laid out at that size. A drag feeds pixel deltas into scrollStrip. On release a target
 * offset is chosen from the fling speed or the tap place and handed to glideTo, whose
 * ValueAnimator snaps it to an item boundary and relays out on every frame. Adapter changes arrive
 * through a DataSetObserver that clamps the selection and requests layout.
 */
package com.belrevex.moca.view.wheelview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of equally sized items that scrolls along one axis (horizontal here, vertical in
 * {@link WheelView}) with the selected item in the middle. Dragging moves the strip; on release it
 * glides on (by the fling speed) and stops with an item centred, which becomes the selection.
 * Without scroll cycle the strip stops at its first and last items; with it the items repeat.
 */
public class TosGallery extends TosAdapterView<SpinnerAdapter> {

	/**
	 * Plain params type; checkLayoutParams accepts only this class, so params of any other type
	 * are passed through generateLayoutParams(ViewGroup.LayoutParams) when a child is added.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	/**
	 * Used for the length along the axis when the measure spec is not exact, and twice it (10)
	 * caps the pool of spare views after each layout.
	 */
	private static final int DEFAULT_VISIBLE_ITEMS = 5;

	private SpinnerAdapter mAdapter;
	private boolean mVertical;
	/**
	 * Even when true, isScrollCycle also needs more than one item.
	 */
	private boolean mScrollCycle = true;
	/**
	 * The default of 1 means unselected items are not faded.
	 */
	private float mUnselectedAlpha = 1f;
	/** Scroll of the strip in pixels: item i is centred when the offset is i times the item size. */
	private float mOffset;
	/**
	 * Pixels per item along the axis. It is 0 until the first measure with a non-empty adapter,
	 * which is why the paths that divide by it check for a positive value first.
	 */
	private int mItemExtent;
	/**
	 * Children removed at each layout wait here to be handed back to the adapter as convert views.
	 */
	private final List<View> mRecycled = new ArrayList<View>();
	/**
	 * Child whose item index is nearest the middle at the last layout; null when nothing was laid
	 * out.
	 */
	private View mSelectedView;

	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;
	/**
	 * Coordinate along the axis at the last handled move; drag deltas are measured from it.
	 */
	private float mLastMotion;
	/**
	 * Coordinate at the down event, compared with the touch slop to decide when a drag begins.
	 */
	private float mDownMotion;
	private boolean mDragging;
	/**
	 * The current glide. While it runs, layoutItems leaves mSelectedPosition at the target that
	 * glideTo set.
	 */
	private ValueAnimator mAnimator;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onDataChanged();
		}

		@Override
		public void onInvalidated() {
			onDataChanged();
		}
	};

	public TosGallery(Context context) {
		this(context, null);
	}

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		// Children are drawn in index order, which is also item order along the axis.
		setChildrenDrawingOrderEnabled(false);
	}

	/**
	 * WheelView calls this in its constructors to turn the strip vertical.
	 */
	void setVertical(boolean vertical) {
		mVertical = vertical;
		requestLayout();
	}

	@Override
	public SpinnerAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		// The old children and spare views came from the previous adapter's getView, so none are
		// offered to the new one.
		mRecycled.clear();
		removeAllViewsInLayout();
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		resetSelectionNotified();
		// The earlier selection carries over, clamped to the new size: 12 with 10 items gives 9;
		// an empty adapter gives INVALID_POSITION.
		int requested = mSelectedPosition < 0 ? 0 : mSelectedPosition;
		selectPosition(getCount() == 0 ? INVALID_POSITION : Math.min(requested, getCount() - 1));
		requestLayout();
	}

	private void onDataChanged() {
		int count = getCount();
		// No items means no selection. An out-of-range selection is clamped: 7 with 5 items
		// becomes 4, and -1 becomes 0.
		if (count == 0) {
			selectPosition(INVALID_POSITION);
		} else if (mSelectedPosition < 0 || mSelectedPosition >= count) {
			selectPosition(Math.max(0, Math.min(mSelectedPosition, count - 1)));
		}
		requestLayout();
	}

	/**
	 * The offset follows the selection so the item is centred. With mItemExtent still 0 the offset
	 * is 0, and measureItemExtent restores it later from mSelectedPosition.
	 */
	private void selectPosition(int position) {
		mSelectedPosition = position;
		mOffset = position < 0 ? 0 : position * (float) mItemExtent;
	}

	/** Whether the items repeat endlessly. */
	public void setScrollCycle(boolean scrollCycle) {
		mScrollCycle = scrollCycle;
		requestLayout();
	}

	public boolean isScrollCycle() {
		// A single item never repeats, so a one-item strip is clamped like a non-cycling one.
		return mScrollCycle && getCount() > 1;
	}

	/** Alpha of the items that are not selected. */
	public void setUnselectedAlpha(float unselectedAlpha) {
		mUnselectedAlpha = unselectedAlpha;
		applyAlpha();
	}

	public void setSelection(int position) {
		setSelection(position, false);
	}

	/** Selects the item; with animate the strip glides there once it has been laid out. */
	public void setSelection(int position, boolean animate) {
		int count = getCount();
		// The position is clamped only when items exist; with none it is stored as given.
		if (count > 0) {
			position = Math.max(0, Math.min(position, count - 1));
		}
		// Animating needs the item size, so before the first measure this falls through to an
		// instant jump.
		if (animate && mItemExtent > 0 && count > 0) {
			glideTo(nearestScrollFor(position));
			return;
		}
		// Cancelled so a running glide cannot keep writing mOffset after the jump.
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mSelectedPosition = position;
		mOffset = position * (float) mItemExtent;
		requestLayout();
	}

	/** The offset that centres the position, the nearest one when items repeat. */
	private float nearestScrollFor(int position) {
		// Example with cycle: 5 items of 100 px, cycle 500, mOffset 1320, position 0. base is
		// 1000, so the candidates are 1000, 500 and 1500, at distances 320, 820 and 180. 1500
		// wins, so the strip moves forward 180 px instead of back 320.
		float target = position * (float) mItemExtent;
		if (isScrollCycle()) {
			float cycle = getCount() * (float) mItemExtent;
			float base = (float) Math.floor(mOffset / cycle) * cycle;
			float best = base + target;
			for (float candidate : new float[] { base - cycle + target, base + cycle + target }) {
				if (Math.abs(candidate - mOffset) < Math.abs(best - mOffset)) {
					best = candidate;
				}
			}
			return best;
		}
		return target;
	}

	@Override
	public View getSelectedView() {
		return mSelectedView;
	}

	private int mainSize() {
		return mVertical ? getHeight() : getWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The item size is needed first, because the wanted length below is built from it.
		measureItemExtent(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// A non-exact height asks for five items: with extent 48 that is 240, and an AT_MOST limit
		// of 200 gives 200. If the extent is still 0, the wanted length is 0.
		if (mVertical && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int wanted = mItemExtent * DEFAULT_VISIBLE_ITEMS;
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(height, wanted) : wanted;
		}
		if (!mVertical && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			int wanted = mItemExtent * DEFAULT_VISIBLE_ITEMS;
			width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(width, wanted) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	/** Takes the item size along the axis from the first item view. */
	private void measureItemExtent(int widthMeasureSpec, int heightMeasureSpec) {
		if (getCount() == 0) {
			return;
		}
		// Item 0 is measured only to learn its size and is not added as a child; a spare view
		// passed as the convert view stays in the pool.
		View view = mAdapter.getView(0, mRecycled.isEmpty() ? null : mRecycled.get(0), this);
		measureItem(view, widthMeasureSpec, heightMeasureSpec);
		int extent = mVertical ? view.getMeasuredHeight() : view.getMeasuredWidth();
		// The offset keeps the same fractional item position when the size changes. For example,
		// extent 40 with offset 120 (item 3) becomes offset 180 at extent 60. On the first measure
		// the index comes from the selection instead.
		if (extent > 0 && extent != mItemExtent) {
			float index = mItemExtent > 0 ? mOffset / mItemExtent : Math.max(0, mSelectedPosition);
			mItemExtent = extent;
			mOffset = index * extent;
		}
	}

	private void measureItem(View view, int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidth = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);
		int childHeight = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);
		// MATCH_PARENT and WRAP_CONTENT are negative, so along the axis either one measures the
		// item at its natural size.
		if (mVertical && lp.height < 0) {
			childHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		if (!mVertical && lp.width < 0) {
			childWidth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(childWidth, childHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutItems();
	}

	/**
	 * Puts a child for every item in sight, in item order; each child's tag is its child index as a
	 * string.
	 */
	private void layoutItems() {
		// Every layout starts from no children, with all current children moved into the pool.
		for (int i = 0; i < getChildCount(); i++) {
			mRecycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		mSelectedView = null;
		int count = getCount();
		// Without items or a known size nothing is laid out, but checkSelectionChanged still runs.
		if (count == 0 || mItemExtent <= 0) {
			checkSelectionChanged();
			return;
		}
		int size = mainSize();
		// Leading edge of the middle slot: with a main size of 250 and extent 50 it is 100. When
		// mOffset is i times the extent, item i starts exactly here.
		float centreStart = size / 2f - mItemExtent / 2f;
		// Item range in sight. With size 250, extent 50 and offset 120: first = floor(20/50) = 0
		// and last = ceil(270/50) = 6. Item 0 starts at -20, so it is partly shown, and item 6
		// starts at 280, just past the end.
		int firstIndex = (int) Math.floor((mOffset - centreStart) / mItemExtent);
		int lastIndex = (int) Math.ceil((mOffset + size - centreStart) / mItemExtent);
		// Without cycle the range is cut to real items. With cycle, indexes may be negative or
		// reach past the count and are wrapped below.
		if (!isScrollCycle()) {
			firstIndex = Math.max(0, firstIndex);
			lastIndex = Math.min(count - 1, lastIndex);
		}
		// With offset 120 and extent 50, this rounds 2.4 down to index 2.
		int selectedIndex = Math.round(mOffset / mItemExtent);
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
		for (int index = firstIndex; index <= lastIndex; index++) {
			// Wraps into 0..count-1 for negative indexes too: index -1 with 5 items gives ((-1 %
			// 5) + 5) % 5 = 4.
			int position = ((index % count) + count) % count;
			View convert = mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
			View child = mAdapter.getView(position, convert, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			addViewInLayout(child, -1, lp, true);
			child.setTag(String.valueOf(getChildCount() - 1));
			// Measured against this view's own size, but laid out below at exactly mItemExtent
			// along the axis, whatever it measured.
			measureItem(child, widthSpec, heightSpec);
			// Using the earlier example, item 2 starts at 100 + 100 - 120 = 80.
			int start = Math.round(centreStart + index * mItemExtent - mOffset);
			if (mVertical) {
				int left = getPaddingLeft();
				child.layout(left, start, left + child.getMeasuredWidth(), start + mItemExtent);
			} else {
				int top = getPaddingTop();
				child.layout(start, top, start + mItemExtent, top + child.getMeasuredHeight());
			}
			if (index == selectedIndex) {
				mSelectedView = child;
			}
		}
		// At most 10 spare views are kept.
		if (mRecycled.size() > DEFAULT_VISIBLE_ITEMS * 2) {
			mRecycled.subList(DEFAULT_VISIBLE_ITEMS * 2, mRecycled.size()).clear();
		}
		// During a drag or glide the selection is left alone; glideTo has already set it to the
		// glide's target.
		if (!mDragging && (mAnimator == null || !mAnimator.isRunning())) {
			mSelectedPosition = ((selectedIndex % count) + count) % count;
		}
		applyAlpha();
		invalidate();
		if (mAnimator == null || !mAnimator.isRunning()) {
			checkSelectionChanged();
		}
	}

	private void applyAlpha() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setAlpha(child == mSelectedView ? 1f : mUnselectedAlpha);
		}
	}

	/**
	 * A positive delta moves toward later items. Without cycle the offset is held in [0, (count -
	 * 1) × extent], which is 0..200 for 5 items of 50 px.
	 */
	private void scrollStrip(float delta) {
		mOffset += delta;
		if (!isScrollCycle()) {
			float max = Math.max(0, (getCount() - 1) * (float) mItemExtent);
			mOffset = Math.max(0, Math.min(mOffset, max));
		}
		layoutItems();
	}

	/** Glides to the given offset, which then centres an item that becomes the selection. */
	private void glideTo(float target) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		final int count = getCount();
		// Snaps to an item boundary: with a target of 1180 and extent 100, 11.8 rounds to 12 and
		// the end is 1200. With 5 items and cycle, the selection becomes 12 mod 5 = 2.
		final int index = Math.round(target / mItemExtent);
		final float end = index * (float) mItemExtent;
		final float start = mOffset;
		mAnimator = ValueAnimator.ofFloat(start, end);
		// 150 ms plus 1 ms per 4 px, capped at 600 ms: 400 px takes 250 ms, and 1800 px or more
		// takes 600 ms.
		mAnimator.setDuration((long) Math.min(600, 150 + Math.abs(end - start) / 4));
		mAnimator.setInterpolator(new DecelerateInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mOffset = (Float) animation.getAnimatedValue();
				layoutItems();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			// Each glide gets its own listener, so this flag only records the cancel of that
			// glide. A cancelled glide, whether from a new glide, a touch down or setSelection,
			// skips the final snap.
			private boolean mCancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mCancelled) {
					// Setting the exact end removes any rounding left by the interpolated frames.
					mOffset = end;
					mSelectedPosition = ((index % count) + count) % count;
					layoutItems();
				}
			}
		});
		// The selection is known now, whether or not the animation gets to run to its end.
		mSelectedPosition = ((index % count) + count) % count;
		mAnimator.start();
	}

	private float motion(MotionEvent ev) {
		return mVertical ? ev.getY() : ev.getX();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A down is taken from the children only while a glide runs, so a touch during a glide
		// stops it here; otherwise the children get the down.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownMotion = mLastMotion = motion(ev);
			mDragging = mAnimator != null && mAnimator.isRunning();
			return mDragging;
		}
		// A move past the touch slop takes the rest of the gesture away from the children.
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(motion(ev) - mDownMotion) > mTouchSlop) {
			mDragging = true;
			mLastMotion = motion(ev);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With nothing to scroll, returning false refuses the gesture.
		if (getCount() == 0 || mItemExtent <= 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A down halts a glide where it is, possibly between items, until the release glides
			// again.
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			mDownMotion = mLastMotion = motion(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			// This covers a drag that reaches this method without passing through the intercept
			// path.
			if (!mDragging && Math.abs(motion(ev) - mDownMotion) > mTouchSlop) {
				mDragging = true;
				mLastMotion = motion(ev);
			}
			if (mDragging) {
				// A finger moving from 300 to 280 gives +20, moving the strip toward later items.
				scrollStrip(mLastMotion - motion(ev));
				mLastMotion = motion(ev);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float target = mOffset;
			if (mDragging) {
				// Velocity in pixels per second. The target moves a quarter second of travel
				// against it: -2000 px/s adds 500 px, which is five items of 100 px.
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVertical ? mVelocityTracker.getYVelocity() : mVelocityTracker.getXVelocity();
				if (Math.abs(velocity) > mMinFlingVelocity) {
					target -= velocity * 0.25f;
				}
			} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				// A tap on an item away from the middle brings that item to the middle.
				float centre = mainSize() / 2f;
				// Example: with a main size of 500 (centre 250), extent 100 and a tap at 420,
				// round(1.7) = 2, so the target moves 200 px.
				target += Math.round((motion(ev) - centre) / mItemExtent) * mItemExtent;
			}
			if (!isScrollCycle()) {
				target = Math.max(0, Math.min(target, (getCount() - 1) * (float) mItemExtent));
			}
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			// Every release glides, even with no change, so the strip always settles with an item
			// centred.
			glideTo(target);
			return true;
		}
		return true;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
