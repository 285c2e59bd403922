package com.belrevex.moca.core;

import android.content.Context;

/**
 * Older name of {@link AppState}, kept for the view.AbstractActivity cluster.
 */
public class AppForegroundState {
	public static boolean isActive = false;

	public static boolean isRunningForeground(Context context) {
		return AppState.isAppForeground(context);
	}
}
