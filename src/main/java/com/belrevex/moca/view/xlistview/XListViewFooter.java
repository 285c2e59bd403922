/*
 * Builds the list's load-more footer in code: a horizontal row holding a hidden progress bar and a
 * hint text, fixed at 50dp high inside the outer layout. setState picks the hint for the normal,
 * ready and loading states; in the normal state a text given to setNormalText replaces the default
 * hint. The row's bottom margin holds how far the list end is pulled up, and hide and show
 * collapse the row to zero height or give it back its 50dp.
 */
package com.belrevex.moca.view.xlistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrevex.moca.R;

/**
 * 列表加载更多时的底部视图. Its bottom margin is the distance the list end is pulled up.
 */
class XListViewFooter extends LinearLayout {

	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_LOADING = 2;

	private final LinearLayout mContentView;
	private final ProgressBar mProgressBar;
	private final TextView mHintView;
	private int mState = STATE_NORMAL;
	/** Text shown in the normal state instead of the default hint, or null. */
	private CharSequence mNormalText;

	XListViewFooter(Context context) {
		super(context);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				getResources().getDisplayMetrics());
		mContentView = new LinearLayout(context);
		mContentView.setOrientation(LinearLayout.HORIZONTAL);
		mContentView.setGravity(Gravity.CENTER);
		mProgressBar = new ProgressBar(context);
		mProgressBar.setVisibility(View.GONE);
		// The progress bar is a square half the row height, so 25dp for the 50dp row.
		mContentView.addView(mProgressBar, new LinearLayout.LayoutParams(height / 2, height / 2));
		mHintView = new TextView(context);
		mHintView.setText(R.string.xlistview_footer_hint_normal);
		mContentView.addView(mHintView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The row's params are LinearLayout params because it is added here to this LinearLayout;
		// the casts in setBottomMargin, getBottomMargin, hide and show rely on that.
		addView(mContentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}

	int getState() {
		return mState;
	}

	void setState(int state) {
		mState = state;
		if (state == STATE_LOADING) {
			mProgressBar.setVisibility(View.VISIBLE);
			mHintView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mProgressBar.setVisibility(View.GONE);
			if (state == STATE_READY) {
				mHintView.setText(R.string.xlistview_footer_hint_ready);
			} else if (mNormalText != null) {
				mHintView.setText(mNormalText);
			} else {
				mHintView.setText(R.string.xlistview_footer_hint_normal);
			}
		}
	}

	void setNormalText(CharSequence text) {
		mNormalText = text;
		// The hint is redrawn only in the normal state, so a new text never overwrites the ready
		// or loading hint; it shows at the next setState(STATE_NORMAL).
		if (mState == STATE_NORMAL) {
			setState(STATE_NORMAL);
		}
	}

	void setBottomMargin(int height) {
		// Negative pulls clamp to zero, so a push past the start gives a margin of 0, never below.
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}

	int getBottomMargin() {
		return ((LayoutParams) mContentView.getLayoutParams()).bottomMargin;
	}

	/** Hides the footer's content; the footer then takes no room. */
	void hide() {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		// With zero height and GONE, the footer still counts as a list footer view but takes no
		// room.
		lp.height = 0;
		mContentView.setLayoutParams(lp);
		mContentView.setVisibility(View.GONE);
	}

	void show() {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		mContentView.setLayoutParams(lp);
		mContentView.setVisibility(View.VISIBLE);
	}

	CharSequence getHint() {
		return mHintView.getText();
	}
}
