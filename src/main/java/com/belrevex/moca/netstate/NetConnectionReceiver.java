/*
 * Turns connectivity and GPS-provider broadcasts into calls on one ReceiverCallback. For
 * connectivity broadcasts, the last active network type is kept in a class-wide field, so
 * onNetworkChanged only fires when the connection is lost or the network type changes. GPS
 * broadcasts re-read the GPS provider state and forward it every time.
 */
package com.belrevex.moca.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * 网络监听
 */
public class NetConnectionReceiver extends BroadcastReceiver {

	private static final String TAG = "NetConnectionReceiver";
	/**
	 * Static, so it is shared by all instances; -1 means no usable network. Example: Wi-Fi, then
	 * Wi-Fi again gives one callback, and a later switch to mobile gives another.
	 */
	private static int lastType = -1;

	public interface ReceiverCallback {
		public void onGpsStateChanged(boolean open);
		public void onNetworkChanged(boolean connected, NetworkInfo netInfo);
	}

	private ReceiverCallback callback = null;

	public NetConnectionReceiver(ReceiverCallback mCallback) {
		super();
		callback = mCallback;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().matches(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

			// A missing active network and a disabled background-data setting both count as
			// disconnected.
			if (netInfo == null || !connectivityManager.getBackgroundDataSetting()) {
				// Loss is reported once; further loss broadcasts are ignored while lastType is
				// already -1.
				if (lastType != -1) {
					//网络中断
					lastType = -1;
					notifyCallback(false, netInfo);
					Log.i(TAG, "connection lost");
				}
			} else {
				int currentType = netInfo.getType();
				// The type is stored whatever isConnected reports, so a later broadcast for the
				// same type is not forwarded.
				if (currentType != lastType) {
					//网络类型变化
					notifyCallback(netInfo.isConnected(), netInfo);
					Log.i(TAG, "new connection changed,"
							+ "  type:" + netInfo.getTypeName()
							+ ", status," + netInfo.getDetailedState());
					lastType = currentType;
				}
			}
		}else if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION) || intent.getAction().matches("gps")) {
			// The state is read from LocationManager rather than the intent, so both actions are
			// handled alike.
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			boolean enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if(callback != null){
				callback.onGpsStateChanged(enabled);
			}
		}
	}

	/**
	 * Does nothing when no callback was given.
	 */
	private void notifyCallback(boolean connected, NetworkInfo netInfo) {
		if (callback != null) {
			callback.onNetworkChanged(connected, netInfo);
		}
	}
}
