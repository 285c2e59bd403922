/*
 * Keeps per-user blacklist entries in a private SharedPreferences file reached through the
 * application context.
 */
package com.belrevex.moca.chatSmack;

import android.app.Activity;
import android.content.SharedPreferences;

import com.belrevex.moca.MainApplication;

public class ChatBlackList {
	public static final String	PREF_NAME	= "share_black_list";
	private SharedPreferences	prefs;

	public static void putBlackListItem(String userId, String hxId) {
		SharedPreferences.Editor spEditor = MainApplication.appContext.getSharedPreferences(
				PREF_NAME, Activity.MODE_PRIVATE).edit();
		// Key is PREF_NAME plus userId, e.g. "share_black_list42"; saving again overwrites.
		spEditor.putString(PREF_NAME + userId, hxId);
		spEditor.commit();
	}

	public static String getBlackListItem(String userId) {

		// Returns "" when nothing was saved.
		return MainApplication.appContext.getSharedPreferences(PREF_NAME,
				Activity.MODE_PRIVATE).getString(PREF_NAME + userId, "");
	}

}
