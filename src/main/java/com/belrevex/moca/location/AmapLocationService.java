/*
 * Gets the device position through the AMap location API for the LocationService interface.
 * addLocationListener stores a single callback, requests updates through a LocationManagerProxy,
 * and schedules stopLocating for 30 seconds later. Each successful AMap fix is copied into a
 * LocationInfo, saved to PreferenceStore, and passed to the callback. stopLocating removes the
 * listener, destroys the proxy and sets the field to null, so the next request obtains a new
 * proxy.
 */
package com.belrevex.moca.location;

import android.content.Context;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.model.location.LocationService;

/**
 * 基于高德地图API的定位接口操作类
 */
public class AmapLocationService implements LocationService {
	private static final String LOG_TAG = "AmapLocationRest";
	public static final long INVALID_VALUE = -1;
	private LocationManagerProxy locationManager;
	public static final long DEFAULT_TIMEOUT = 10;
	/**
	 * Only the most recent caller's callback is kept; a new request replaces it, and every later
	 * fix goes to the new one.
	 */
	private LocationCallback callback;
	private Context context;
	/**
	 * The Handler binds to the Looper of the thread that builds this object, and the no-argument
	 * constructor throws if that thread has none. The timed stop runs on that thread.
	 */
	private Handler timeoutHandler = new Handler() {
	};

	public AmapLocationService(Context context) {
		this.context = context;
		// The proxy is obtained eagerly here; addLocationListener obtains it again if stopLocating
		// has set it to null.
		locationManager = LocationManagerProxy.getInstance(this.context);
	}

	/**
	 * 当定位成功获取经纬度后，通知监听类，进行相关业务操作
	 */
	private AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(android.location.Location location) {
			// Plain platform fixes are not used; the AMap callback below carries the city.
		}

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			LogUtil.info(LOG_TAG,"-------------------location call back");
			// Error code 0 counts as success. A null location or any other code is logged,
			// and the callback is told of the failure.
			if (callback != null) {
				if (amapLocation != null
						&& amapLocation.getAMapException().getErrorCode() == 0) {
					LocationInfo info = new LocationInfo();
					info.setLatitude(amapLocation.getLatitude());
					info.setLongitude(amapLocation.getLongitude());
					info.setCity(amapLocation.getCity());
					info.setCityCode(amapLocation.getCityCode());
					
					// Values are stored as text; a null city or code becomes the string "null"
					// through String.valueOf.
					PreferenceStore.putString("latitude", String.valueOf(amapLocation.getLatitude()));
					PreferenceStore.putString("longitude", String.valueOf(amapLocation.getLongitude()));
					PreferenceStore.putString("location_city", String.valueOf(amapLocation.getCity()));
					PreferenceStore.putString("location_citycode", String.valueOf(amapLocation.getCityCode()));
					callback.onLocationGetCallBack(true, info);
				} else {
					LogUtil.error(LOG_TAG, "AMapLocation is NULL!");
					callback.onLocationGetCallBack(false, null);
				}
			} else if (callback != null) {
				callback.onLocationGetCallBack(false, null);
			} else {
				LogUtil.error(LOG_TAG, "onLocationGet interface is NULL!");
			}
		}
	};

	public interface LocationCallback {
		public void onLocationGetCallBack(boolean isSuccess, LocationInfo info);
	}
	
	@Override
	public void addLocationListener(LocationCallback callback) {
		LogUtil.info(LOG_TAG,"-------------------startGetLocation location");
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(context);
		}
		this.callback = callback;
		
		locationManager.setGpsEnable(true);
		// Requests the "lbs" provider with a 5000 ms interval and a minimum distance of 10. The
		// listener receives each update until stopLocating removes it.
		locationManager.requestLocationData(
				"lbs", 5 * 1000, 10, locationListener);

		// Every call cancels any earlier pending stop and posts its own, so the request ends
		// 30 seconds later whether or not a fix arrived.
		timeoutHandler.removeCallbacksAndMessages(null);
		timeoutHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopLocating();
			}
		}, 30 * 1000);
	}

	@Override
	public void stopLocating() {
		LogUtil.info(LOG_TAG,"-------------------stopGetLocation location");
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
			// The listener is removed before the proxy is destroyed. Setting the field to null
			// afterwards makes a second stopLocating do nothing.
			locationManager.destroy();
		}
		locationManager = null;
	}

}
