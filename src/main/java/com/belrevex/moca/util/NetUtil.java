package com.belrevex.moca.util;

import android.content.Context;

/**
 * Older name of {@link NetworkUtil}, used by ImageUploadUtil.
 */
public class NetUtil {

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtil.isNetworkAvailable(context);
	}
}
