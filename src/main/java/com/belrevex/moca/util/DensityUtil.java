package com.belrevex.moca.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * dp to pixel conversion and screen measures. dpToPx is the one conversion; dip2px, dipToPx and
 * dp2px are the other names callers use for it.
 */
public class DensityUtil {

	/**
	 * Pixels for a dp value, rounded to the nearest pixel (50dp at density 1.5 gives 75).
	 */
	public static int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	public static int dip2px(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static int dipToPx(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static int dp2px(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * Height of the system status bar in pixels (0 when the system does not say).
	 */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * Sets the top padding of view, keeping its other paddings.
	 */
	public static void setTopPadding(View view, int top) {
		if (view != null) {
			view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
		}
	}
}
