/*
 * Builds a row once from the menu's items: a horizontal strip of buttons pinned to the right edge,
 * with the content laid over it. All motion goes through one offset, clamped to between 0 and the
 * menu width; applyOffset turns it into translations of the content and the strip, and the open
 * and close calls animate between offsets. Button clicks reach the listener only when the row is
 * fully open. The position is only stored here for whoever recycles the row.
 */
package com.belrevex.moca.view.notice.listviewcusview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A list row: the adapter's content view on top of its menu buttons, which sit at the right
 * edge. Swiping left moves the content left and the buttons in; open means moved by the full
 * width of the buttons.
 */
class SwipeMenuLayout extends FrameLayout {

	interface OnMenuItemClick {
		void onItemClick(SwipeMenuLayout layout, SwipeMenu menu, int index);
	}

	private View mContentView;
	private final LinearLayout mMenuView;
	private final SwipeMenu mMenu;
	private int mPosition;
	/**
	 * Current slide in pixels: 0 is closed, the menu width is open.
	 */
	private int mOffset;
	private ValueAnimator mAnimator;

	SwipeMenuLayout(View contentView, SwipeMenu menu, final OnMenuItemClick listener) {
		super(contentView.getContext());
		mMenu = menu;
		mMenuView = new LinearLayout(getContext());
		mMenuView.setOrientation(LinearLayout.HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			final int index = i;
			View button = createButton(items.get(i));
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A button showing partly during a slide does nothing; only a fully open row
					// passes clicks on, with the item's index in the order added.
					if (listener != null && isOpen()) {
						listener.onItemClick(SwipeMenuLayout.this, mMenu, index);
					}
				}
			});
			mMenuView.addView(button, new LinearLayout.LayoutParams(items.get(i).getWidth(),
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Added before the content, so FrameLayout draws it underneath.
		addView(mMenuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
		setContentView(contentView);
		// Starts closed: the strip is moved right by its own width, out past the row's right edge.
		applyOffset(0);
	}

	private View createButton(SwipeMenuItem item) {
		LinearLayout button = new LinearLayout(getContext());
		button.setOrientation(LinearLayout.VERTICAL);
		button.setGravity(Gravity.CENTER);
		if (item.getBackground() != null) {
			button.setBackground(item.getBackground());
		}
		if (item.getIcon() != null) {
			ImageView icon = new ImageView(getContext());
			icon.setImageDrawable(item.getIcon());
			button.addView(icon);
		}
		if (item.getTitle() != null) {
			TextView title = new TextView(getContext());
			title.setText(item.getTitle());
			title.setGravity(Gravity.CENTER);
			if (item.getTitleSize() > 0) {
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			}
			title.setTextColor(item.getTitleColor());
			button.addView(title);
		}
		return button;
	}

	View getContentView() {
		return mContentView;
	}

	void setContentView(View contentView) {
		if (mContentView == contentView) {
			return;
		}
		if (mContentView != null) {
			removeView(mContentView);
		}
		mContentView = contentView;
		// A view still inside another parent must leave it first, since addView throws for a view
		// that already has one.
		if (contentView.getParent() instanceof ViewGroup) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		ViewGroup.LayoutParams lp = contentView.getLayoutParams();
		// Only the height of the old params is kept; the width is forced to fill the row.
		int height = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
		addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		// Applies the current slide to the new content so it lines up with the strip.
		applyOffset(mOffset);
	}

	SwipeMenu getMenu() {
		return mMenu;
	}

	int getPosition() {
		return mPosition;
	}

	void setPosition(int position) {
		mPosition = position;
	}

	int getMenuWidth() {
		int width = 0;
		for (SwipeMenuItem item : mMenu.getMenuItems()) {
			width += item.getWidth();
		}
		return width;
	}

	boolean isOpen() {
		// The mOffset > 0 test keeps a menu with no items, width 0, from counting as open at
		// offset 0.
		return mOffset > 0 && mOffset >= getMenuWidth();
	}

	/** Moves the content left by offset pixels (0 to the menu width). */
	void applyOffset(int offset) {
		// Clamped, e.g. with a width of 240 an offset of 300 becomes 240 and -20 becomes 0.
		mOffset = Math.max(0, Math.min(offset, getMenuWidth()));
		if (mContentView != null) {
			mContentView.setTranslationX(-mOffset);
		}
		// With width 240 and offset 100 the content sits at -100 and the strip at +140, so the
		// strip's left 100 pixels show.
		mMenuView.setTranslationX(getMenuWidth() - mOffset);
	}

	int getOffset() {
		return mOffset;
	}

	void smoothOpenMenu() {
		animateTo(getMenuWidth());
	}

	void smoothCloseMenu() {
		animateTo(0);
	}

	/**
	 * Jumps straight to closed; the running animation is cancelled first so its frames cannot move
	 * the views back.
	 */
	void closeMenu() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		applyOffset(0);
	}

	private void animateTo(int target) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// The end state is set at once, so the row is open (or closed) whether or not the
		// animation gets to run; the animation only shows the way there.
		final int from = mOffset;
		applyOffset(target);
		if (from == target) {
			return;
		}
		// Frames run from the old offset to the target over 200 ms and only move views; mOffset
		// already holds the target, so isOpen answers for the end state while the animation plays.
		mAnimator = ValueAnimator.ofInt(from, target);
		mAnimator.setDuration(200);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				if (mContentView != null) {
					mContentView.setTranslationX(-value);
				}
				// Same placement formula as applyOffset, using the animated value in place of
				// mOffset.
				mMenuView.setTranslationX(getMenuWidth() - value);
			}
		});
		mAnimator.start();
	}
}
