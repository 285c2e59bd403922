/*
 * Abstract fragment activity that fetches MediatorManager in onCreate and repeats the app-wide
 * lifecycle hooks. On each resume it registers a receiver for ACTION_CLOSE_SYSTEM_DIALOGS and
 * reports to MobclickAgent. It then either adds the PaoDao view, when the static
 * MainApplication.isPaoDaoShown is false, or restarts RPCServer on Wi-Fi when that service is
 * disconnected. When the app leaves the foreground at onStop, or memory trimming reports
 * TRIM_MEMORY_UI_HIDDEN, the flag is cleared and the view removed so a later resume adds it again.
 */
package com.belrevex.moca.view.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.paodao.HomeWatcherReceiver;
import com.belrevex.moca.paodao.RPCServer;
import com.belrevex.moca.util.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class RunwaySpecialTitleFragmentActivity extends
		FragmentActivity {
	/**
	 * Static slot shared by all instances; each resume overwrites it and onPause unregisters the
	 * stored receiver.
	 */
	private static HomeWatcherReceiver mHomeKeyReceiver = null;
	/**
	 * Available to subclasses after super.onCreate returns.
	 */
	protected MediatorManager<?> mediatorManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mediatorManager = MediatorManager.getInstance();
	}

	@Override
	protected void onResume() {

		super.onResume();
		registerHomeKeyReceiver(RunwaySpecialTitleFragmentActivity.this);
		MobclickAgent.onResume(this);
		// Setting the flag before adding the view means later resumes take the reconnect branch
		// instead of adding it again.
		if (!MainApplication.isPaoDaoShown) {
			MainApplication.isPaoDaoShown = true; // 防止重复调用
			Log.e("jingdq", "  addPaoDaoView ");
			MainApplication.addPaoDaoView();
		} else if(!RPCServer.isConnected()) {
			// 服务未连接时重新启动RPCServer
			boolean isWifiAvailable = NetworkUtil.isWifiAvailable(MainApplication.getAppContext());
			// Without Wi-Fi no service start is attempted on this resume.
			if(isWifiAvailable){
				Intent intent = new Intent(MainApplication.appContext,
						RPCServer.class);
				MainApplication.appContext.startService(intent);
			}
		}
	};

	@Override
	protected void onPause() {
		// Paired with the registration in onResume, and done before super.onPause.
		unregisterHomeKeyReceiver(RunwaySpecialTitleFragmentActivity.this);
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * True only when a process whose name equals the package name is at IMPORTANCE_FOREGROUND; a
	 * null list counts as background.
	 */
	public boolean isAppOnForeground() {       
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);       
		 String packageName = getApplicationContext().getPackageName();       
		 List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();    
		   if (appProcesses == null)              
		            return false;        
		   for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {           
		        if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {               
		           return true;            
		        }        
		   }        
		   return false;    
	} 


	@Override
	protected void onStop() {
		super.onStop();
		// Moving to another screen of this app leaves it in the foreground, so the view stays;
		// only leaving the app removes it.
		if(!isAppOnForeground()){
			MainApplication.isPaoDaoShown = false;
			Log.e("jingdq", "  removePaoDaoView ");
			MainApplication.removePaoDaoView();
		}
	}
	
	private static void registerHomeKeyReceiver(Context context) {
		mHomeKeyReceiver = new HomeWatcherReceiver();
		final IntentFilter homeFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Registers a newly created receiver on every call, so it needs a matching unregister.
		context.registerReceiver(mHomeKeyReceiver, homeFilter);
	}

	private static void unregisterHomeKeyReceiver(Context context) {
		if (null != mHomeKeyReceiver) {
			context.unregisterReceiver(mHomeKeyReceiver);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		switch (level) {
        case TRIM_MEMORY_UI_HIDDEN:
        	// Trimming on UI hidden removes the view and clears isPaoDaoShown so the next resume adds it again.
        	MainApplication.isPaoDaoShown = false;
        	MainApplication.removePaoDaoView();
            break;
        default:
            break;
		}
	}

}
