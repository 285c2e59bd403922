package com.belrevex.moca.view.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.paodao.HomeWatcherReceiver;
import com.belrevex.moca.paodao.RPCServer;
import com.belrevex.moca.util.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class RunwaySpecialTitleAbstractActivity extends
		AbstractActivity {
	/**
	 * Shared by all instances; it holds the receiver from the latest onResume, which the matching
	 * onPause unregisters.
	 */
	private static HomeWatcherReceiver mHomeKeyReceiver = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// The super call runs first so AbstractActivity finishes resuming before the receiver and
		// analytics hooks.
		super.onResume();
		// 注册home键的广播
		registerHomeKeyReceiver(RunwaySpecialTitleAbstractActivity.this);
		MobclickAgent.onResume(this);

		if (!MainApplication.isPaoDaoShown) {
			MainApplication.isPaoDaoShown = true; // 防止重复调用
			Log.e("jingdq", "  addPaoDaoView ");
			MainApplication.addPaoDaoView();
		} else if(!RPCServer.isConnected()) {
			// 服务未连接时重新启动RPCServer
			boolean isWifiAvailable = NetworkUtil.isWifiAvailable(MainApplication.getAppContext());
			if(isWifiAvailable){
				Intent intent = new Intent(MainApplication.appContext,
						RPCServer.class);
				MainApplication.appContext.startService(intent);
			}
		}
	};

	@Override
	protected void onPause() {
		// Unregistered before super.onPause so the receiver is active only while this screen is
		// resumed.
		unregisterHomeKeyReceiver(RunwaySpecialTitleAbstractActivity.this);
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Scans running processes for one named exactly after the package with IMPORTANCE_FOREGROUND;
	 * a null list or no match yields false.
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
		// Removes the view only once the whole app has left the foreground; moving between this
		// app's own screens keeps it.
		if(!isAppOnForeground()){
			MainApplication.isPaoDaoShown = false;
			Log.e("jingdq", "  removePaoDaoView ");
			MainApplication mMainApplication = (MainApplication) getApplication();
			MainApplication.removePaoDaoView();
		}
	}
	

	private static void registerHomeKeyReceiver(Context context) {
		mHomeKeyReceiver = new HomeWatcherReceiver();
		final IntentFilter homeFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// A new receiver object is created and registered on each resume.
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
        	// Trimming removes the view and clears isPaoDaoShown.
        	MainApplication.isPaoDaoShown = false;
        	MainApplication.removePaoDaoView();
            break;
        default:
            break;
		}
	}
	
}
