package com.belrevex.moca.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * Whether location is switched on: the GPS or the network provider is enabled.
 */
public class GpsUtil {

	public static boolean isGpsEnabled(Context context) {
		if (context == null) {
			return false;
		}
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return false;
		}
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public static boolean isGpsOpen(Context context) {
		return isGpsEnabled(context);
	}
}
