package com.belrevex.moca.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Makes a list as tall as all its rows, for lists placed inside a scrolling page.
 */
public class ListViewUtils {

	/**
	 * Rows measured at the list's own width (or unbounded when it has none yet).
	 */
	public static void setListHeight(ListView listView) {
		if (listView == null) {
			return;
		}
		int width = listView.getWidth();
		int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		applyHeight(listView, widthSpec);
	}

	/**
	 * Rows measured at the screen width, so wrapping text gets its real height.
	 */
	public static void setListHeightWithWidth(Context context, ListView listView) {
		if (listView == null || context == null) {
			return;
		}
		int width = DensityUtil.getScreenWidth(context);
		applyHeight(listView, View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST));
	}

	private static void applyHeight(ListView listView, int widthSpec) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int total = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			total += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			return;
		}
		params.height = total + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}
}
