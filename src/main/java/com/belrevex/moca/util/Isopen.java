/*
 * Checks location state: whether the GPS provider is enabled, and whether the map location
 * mediator holds a longitude yet.
 */
package com.belrevex.moca.util;

import android.content.Context;
import android.location.LocationManager;

import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.MediatorManager;

/**
 * GPS状态检测类
 * 
 */
public class Isopen {
	
	private static MediatorManager<?> mediatorManager;
	private static LocationMediator mapLocMediator;
	
	/**
	 * 判断GPS是否打开<br/>
	 * @param context
	 * @return boolean
	 */
	public static boolean isOpenGps(Context context){
		LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * 判断是否获取到了定位数据<br/>
	 * @return boolean
	 */
	public static boolean isGetLocation(){
		// The mediator registered as "MapLocMediator" is looked up again on each call and stored
		// in the static fields. A null longitude counts as no location yet.
		mediatorManager = MediatorManager.getInstance();
		mapLocMediator = (LocationMediator) mediatorManager
				.getMediator("MapLocMediator");
		String lng = mapLocMediator.getLongitude();
		if(lng==null){
			return false;
		}else{
		 return true;
		}
	}
}
