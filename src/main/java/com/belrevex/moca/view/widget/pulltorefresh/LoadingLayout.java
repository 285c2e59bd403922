package com.belrevex.moca.view.widget.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.moca.R;

/**
 * The indicator shown above (header) or below (footer) the refreshable view. Its outer height is
 * the distance pulled; the content inside keeps a fixed height and sticks to the edge next to
 * the refreshable view.
 */
class LoadingLayout extends FrameLayout {

	private final boolean mHeader;
	private final ImageView mImage;
	private final TextView mLabel;
	private final int mContentHeight;
	private final RotateAnimation mRotate;

	LoadingLayout(Context context, boolean header) {
		super(context);
		mHeader = header;
		mContentHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER);
		mImage = new ImageView(context);
		int size = mContentHeight / 2;
		content.addView(mImage, new LinearLayout.LayoutParams(size, size));
		mLabel = new TextView(context);
		mLabel.setPadding(size / 3, 0, 0, 0);
		content.addView(mLabel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContentHeight,
				header ? Gravity.BOTTOM : Gravity.TOP));
		mRotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotate.setInterpolator(new LinearInterpolator());
		mRotate.setDuration(1200);
		mRotate.setRepeatCount(Animation.INFINITE);
		reset();
	}

	/** Height at which a release starts the refresh, and which the layout keeps while refreshing. */
	int getContentSize() {
		return mContentHeight;
	}

	int getVisibleHeight() {
		ViewGroup.LayoutParams lp = getLayoutParams();
		return lp == null ? 0 : lp.height;
	}

	void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp == null || lp.height == Math.max(0, height)) {
			return;
		}
		lp.height = Math.max(0, height);
		setLayoutParams(lp);
	}

	void setLoadingDrawable(Drawable drawable) {
		mImage.setImageDrawable(drawable);
	}

	CharSequence getLabel() {
		return mLabel.getText();
	}

	void pullToRefresh() {
		mImage.clearAnimation();
		mLabel.setText(mHeader ? R.string.pull_to_refresh_pull_label : R.string.pull_to_refresh_from_bottom_pull_label);
	}

	void releaseToRefresh() {
		mLabel.setText(mHeader ? R.string.pull_to_refresh_release_label
				: R.string.pull_to_refresh_from_bottom_release_label);
	}

	void refreshing() {
		mLabel.setText(R.string.pull_to_refresh_refreshing_label);
		mImage.startAnimation(mRotate);
	}

	void onPull(float ratio) {
		if (mImage.getAnimation() == null) {
			mImage.setRotation((mHeader ? 1 : -1) * Math.min(1f, ratio) * 180f);
		}
	}

	void reset() {
		mImage.clearAnimation();
		mImage.setRotation(0);
		mImage.setVisibility(View.VISIBLE);
		pullToRefresh();
	}
}
