package com.belrevex.moca.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The pull-to-refresh container with the two-callback listener and int modes used by the grid
 * screens; the pulling itself is the widget package's {@link
 * com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase}.
 */
public abstract class PullToRefreshBase<T extends View> extends
		com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase<T> {

	/** 0 none, 1 pull down only, 2 pull up only, 3 both. */
	public static final int MODE_DISABLED = 0;
	public static final int MODE_PULL_DOWN_TO_REFRESH = 1;
	public static final int MODE_PULL_UP_TO_REFRESH = 2;
	public static final int MODE_BOTH = 3;

	/** Pull down asks for a fresh first page, pull up for the next page. */
	public interface OnPullRefreshListener {
		void onPullDownToRefresh();

		void onPullUpToRefresh();
	}

	public PullToRefreshBase(Context context) {
		super(context);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes one of the MODE_ values; other values count as pull down only. */
	public void setMode(int mode) {
		switch (mode) {
		case MODE_DISABLED:
			setMode(Mode.DISABLED);
			break;
		case MODE_PULL_UP_TO_REFRESH:
			setMode(Mode.PULL_FROM_END);
			break;
		case MODE_BOTH:
			setMode(Mode.BOTH);
			break;
		default:
			setMode(Mode.PULL_FROM_START);
			break;
		}
	}

	/** Adds or removes pull-up loading while keeping pull-down as it is. */
	public void setPullLoadEnabled(boolean enabled) {
		boolean start = getMode() == Mode.PULL_FROM_START || getMode() == Mode.BOTH;
		if (enabled) {
			setMode(start ? Mode.BOTH : Mode.PULL_FROM_END);
		} else {
			setMode(start ? Mode.PULL_FROM_START : Mode.DISABLED);
		}
	}

	public void setOnRefreshListener(final OnPullRefreshListener listener) {
		if (listener == null) {
			setOnRefreshListener((OnRefreshListener<T>) null);
			return;
		}
		setOnRefreshListener(new OnRefreshListener<T>() {
			@Override
			public void onRefresh(com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase<T> refreshView) {
				if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
					listener.onPullUpToRefresh();
				} else {
					listener.onPullDownToRefresh();
				}
			}
		});
	}

	/** Ends a pull-up load; the same as {@link #onRefreshComplete()}. */
	public void onLoadComplete() {
		onRefreshComplete();
	}
}
