/*
 * Provides one shared location source. A LocationService is created against the application,
 * reports to this object, and each result is passed on to the registered callbacks. A successful
 * fix is kept and stops further locating, while a failed result is forwarded without replacing the
 * kept location. Until a fix arrives, getLocation builds a location from the last values saved in
 * PreferenceStore.
 */
package com.belrevex.moca.mediator;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.location.AmapLocationService;
import com.belrevex.moca.location.AmapLocationService.LocationCallback;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.model.location.LocationService;

import java.util.LinkedList;
import java.util.List;

/**
 * 统一的地理定位服务。
 * 
 */
public class LocationMediator implements LocationCallback {

	private static final String LOG_TAG = "MapLocMediator";

	/**
	 * Callbacks to notify. addListener keeps nulls, duplicates and this object itself out.
	 */
	private List<LocationCallback> listeners = new LinkedList<LocationCallback>();

	private LocationInfo location;
	private LocationService locator;

	public LocationMediator() {
		locator = new AmapLocationService(MainApplication.getInstance());
		locator.addLocationListener(this);
	}

	/**
	 * 定位结果回调：成功时保存位置并停止定位，然后通知所有监听者。
	 */
	@Override
	public void onLocationGetCallBack(boolean success, LocationInfo l) {
		LogUtil.debug(LOG_TAG, "onLocationGetCallBack--------" + l);
		// Failures are still passed to the listeners, but they leave the previous location in
		// place.
		if (success) {
			location = l;
			locator.stopLocating();
		}

		// Iterating over a copy lets a listener call removeListener from inside this callback.
		for (LocationCallback listener : new LinkedList<LocationCallback>(listeners)) {
			listener.onLocationGetCallBack(success, l);
		}
	}

	public LocationInfo getLocation() {
		// 尚未定位成功时，使用本地保存的上次位置
		if (location == null) {
			LogUtil.error(LOG_TAG,"location is NULL");
			// A stored latitude of "0", also the default when none is saved, means no fallback, so
			// null is returned. Otherwise the built location is kept in the field and reused by
			// later calls. Non-numeric stored text makes Double.valueOf throw
			// NumberFormatException.
			if (!PreferenceStore.getString("latitude", "0").equals("0")) {
				String latitude = PreferenceStore.getString("latitude", "0");
				String longtitude = PreferenceStore.getString("longitude", "0") ;
				
				location = new LocationInfo();
				location.setLatitude(Double.valueOf(latitude));
				location.setLongitude(Double.valueOf(longtitude));
				location.setCity(PreferenceStore.getString("location_city", "0"));
				location.setCityCode(PreferenceStore.getString("location_citycode", "0"));
				
			}
		}
		return location;
	}

	public LocationInfo getLocationInfo() {
		return getLocation();
	}

	/**
	 * 当前经度（文本），尚无位置时为 null
	 */
	public String getLongitude() {
		LocationInfo info = getLocation();
		// For example, a longitude of 116.4 is returned as "116.4".
		return info == null ? null : String.valueOf(info.getLongitude());
	}

	private void addListener(LocationCallback callback) {
		// Excluding this object matters: as a listener it would make onLocationGetCallBack call
		// itself without end.
		if (callback != null && callback != this
				&& !listeners.contains(callback)) {
			listeners.add(callback);
		}
	}

	public void removeListener(LocationCallback callback) {

		if (callback != null && callback != this
				&& listeners.contains(callback)) {
			listeners.remove(callback);
		}
	}

	public void refreshLocation() {
		if (locator != null) {
			locator.stopLocating();
		}
	}

	/**
	 * Public way to subscribe. It recreates the service if the field is null and attaches this
	 * mediator to the service before adding the caller's callback.
	 */
	public void registerListener(LocationCallback callback) {
		if (locator == null) {
			locator = new AmapLocationService(MainApplication.getInstance());
		}
		locator.addLocationListener(this);

		addListener(callback);
	}
}
