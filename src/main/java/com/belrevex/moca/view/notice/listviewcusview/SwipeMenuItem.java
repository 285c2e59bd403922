/*
 * Holds the look of one swipe-menu button as plain settings. SwipeMenuLayout reads icon, title,
 * colour, size and background only when it builds a row, while the width is read again on every
 * offset change.
 */
package com.belrevex.moca.view.notice.listviewcusview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a {@link SwipeMenu}: background, width in pixels, and an icon and/or a title.
 */
public class SwipeMenuItem {

	private final Context mContext;
	private String mTitle;
	private Drawable mIcon;
	private Drawable mBackground;
	/**
	 * Left at 0 it is still applied, and 0 is a fully transparent colour.
	 */
	private int mTitleColor;
	/**
	 * Left at 0 the TextView keeps its own default size, since only positive sizes are applied.
	 */
	private int mTitleSize;
	/**
	 * Left at 0 the button gets no width and adds nothing to the menu width.
	 */
	private int mWidth;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public void setIcon(int resId) {
		// Resolved through the context given at construction; resId must name a drawable or the
		// resources lookup throws.
		mIcon = mContext.getResources().getDrawable(resId);
	}

	public Drawable getBackground() {
		return mBackground;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public int getTitleColor() {
		return mTitleColor;
	}

	public void setTitleColor(int titleColor) {
		mTitleColor = titleColor;
	}

	/** Title size in sp. */
	public int getTitleSize() {
		return mTitleSize;
	}

	public void setTitleSize(int titleSize) {
		mTitleSize = titleSize;
	}

	/** Width in pixels. */
	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		mWidth = width;
	}
}
