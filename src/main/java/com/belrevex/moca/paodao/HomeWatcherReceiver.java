package com.belrevex.moca.paodao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrevex.moca.MainApplication;

/**
 * Registered for ACTION_CLOSE_SYSTEM_DIALOGS: when the home key or the recent-apps key sends the
 * app away, the PaoDao overlay is taken down, as the screens do when the app leaves the foreground.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason) || SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
				MainApplication.isPaoDaoShown = false;
				MainApplication.removePaoDaoView();
			}
		}
	}
}
