package com.belrevex.moca.view.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A ScrollView holding a stretchable header (zoom view under header view) above the content and a
 * loading footer below it.
 */
public class PullToRefreshZoomScrollView extends PullToRefreshZoomBase<ScrollView> {

	private LinearLayout mRootContainer;
	private FrameLayout mHeaderContainer;
	private View mContentView;
	private LoadingLayout mFooter;
	private int mHeaderHeight = -1;

	public PullToRefreshZoomScrollView(Context context) {
		this(context, null);
	}

	public PullToRefreshZoomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRootView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ScrollView(context);
		scrollView.setId(android.R.id.content);
		scrollView.setFillViewport(true);
		mRootContainer = new LinearLayout(context);
		mRootContainer.setOrientation(LinearLayout.VERTICAL);
		mHeaderContainer = new FrameLayout(context);
		mRootContainer.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mFooter = new LoadingLayout(context, false);
		mRootContainer.addView(mFooter, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		scrollView.addView(mRootContainer, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return scrollView;
	}

	@Override
	public void setHeaderView(View headerView) {
		if (mHeaderView != null) {
			mHeaderContainer.removeView(mHeaderView);
		}
		mHeaderView = headerView;
		if (headerView != null) {
			mHeaderContainer.addView(headerView);
		}
	}

	@Override
	public void setZoomView(View zoomView) {
		if (mZoomView != null) {
			mHeaderContainer.removeView(mZoomView);
		}
		mZoomView = zoomView;
		if (zoomView != null) {
			mHeaderContainer.addView(zoomView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void setScrollContentView(View contentView) {
		if (mContentView != null) {
			mRootContainer.removeView(mContentView);
		}
		mContentView = contentView;
		if (contentView != null) {
			mRootContainer.addView(contentView, 1);
		}
	}

	/** Sets the header's own (unstretched) size. */
	public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
		mHeaderHeight = layoutParams.height;
		mHeaderContainer.setLayoutParams(layoutParams);
	}

	/** Scrolls back to the top so the header shows in full. */
	public void smoothScrollToTopView() {
		mRootView.smoothScrollTo(0, 0);
	}

	@Override
	protected LoadingLayout getFooterLayout() {
		return mFooter;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRootView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View child = mRootView.getChildAt(0);
		return child != null && mRootView.getScrollY() + mRootView.getHeight() >= child.getHeight()
				- mFooter.getVisibleHeight();
	}

	private int baseHeaderHeight() {
		if (mHeaderHeight < 0) {
			mHeaderHeight = mHeaderContainer.getHeight();
		}
		return mHeaderHeight;
	}

	@Override
	protected void pullHeaderToZoom(int stretch) {
		int base = baseHeaderHeight();
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = stretch <= 0 && base <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : base + Math.max(0, stretch);
		mHeaderContainer.setLayoutParams(lp);
	}

	@Override
	protected int currentStretch() {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		return lp.height < 0 ? 0 : Math.max(0, lp.height - baseHeaderHeight());
	}
}
