package com.belrevex.moca.util;

import android.content.Context;

/**
 * Screen measures; hands on to {@link DensityUtil}.
 */
public class ScreenUtil {

	public static int getScreenHeight(Context context) {
		return DensityUtil.getScreenHeight(context);
	}
}
