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
		 
		 public void isCheage(boolean flag);
	 }
 
	/**
	 * The listener is static, so it is shared by every receiver. setChanged on any instance
	 * replaces it.
	 */
	public static  OnisChanged cheanged;
	@Override
	public void onReceive(Context context, Intent intent) {

		//判断接受到的广播
		if (intent.getAction().matches("android.location.PROVIDERS_CHANGED") && cheanged!=null) {
			
			// Always passes true here, since the same match was just checked.
			cheanged.isCheage( intent.getAction().matches("android.location.PROVIDERS_CHANGED"));
		}
		
	}
	
	public void	setChanged(OnisChanged isChanged){
		
		GpsLocationReceiver.cheanged=isChanged;
	}
	
}
