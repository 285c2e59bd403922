package com.belrevex.moca.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrevex.moca.core.PreferenceStore;

/**
 * Network state from the ConnectivityManager.
 */
public class NetworkUtil {

	/**
	 * True when there is an active network that is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		return connectedNetwork(context) != null;
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	/**
	 * True when the active network is a connected Wi-Fi network.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isWifiAvailable(Context context) {
		NetworkInfo info = connectedNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** The active network when it is connected, else null. */
	@SuppressWarnings("deprecation")
	private static NetworkInfo connectedNetwork(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return null;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info : null;
	}

	/**
	 * Whether a new APK may be fetched without asking: on Wi-Fi, and the user (uid) has not
	 * turned off "wifi_auto_download" (on by default, set in CheckVersionActivity).
	 */
	public static boolean canDownload(Context context, String uid) {
		if (!isWifiAvailable(context)) {
			return false;
		}
		return PreferenceStore.getBoolean(uid == null ? "" : uid, PreferenceStore.WIFI_AUTO_DOWNLOAD, true);
	}

	public static boolean isDownloadAllowed(Context context, String uid) {
		return canDownload(context, uid);
	}
}
