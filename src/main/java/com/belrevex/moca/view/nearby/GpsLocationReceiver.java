/*
 * Forwards location-provider change broadcasts to one listener kept in a static field, so
 * setChanged on any instance replaces the listener for all of them.
 */
package com.belrevex.moca.view.nearby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 广播接受者,刷新GPS开启数据
 * 
 *
 */
public class GpsLocationReceiver extends BroadcastReceiver{
	
	 //接口
	 public   interface OnisChanged{
		 
		 public void onProvidersChanged(boolean flag);
	 }
 
	public static  OnisChanged listener;
	@Override
	public void onReceive(Context context, Intent intent) {

		//判断接受到的广播
		if (intent.getAction().matches("android.location.PROVIDERS_CHANGED") && listener!=null) {
			
			// The flag repeats the guard's test, so it is true whenever this call is made.
			listener.onProvidersChanged( intent.getAction().matches("android.location.PROVIDERS_CHANGED"));
		}
		
	}
	
	public void	setChanged(OnisChanged isChanged){
		
		GpsLocationReceiver.listener=isChanged;
	}
	
}
