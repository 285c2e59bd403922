/*
 * Layout base for activities built on AbstractActivity. onCreate inflates a shared frame and lets
 * the subclass build mView through its abstract hooks in a fixed order: initMediator and initView,
 * then setListener and initData once mView sits in the middle area. findViewById also searches
 * mView. While resumed, the activity registers a home-key receiver, binds the title bar helper and
 * routes clicks to onClickEvent. Through the static MainApplication.isPaoDaoShown flag it adds the
 * runway view on resume, removes it when the app leaves the foreground or its UI is hidden, and
 * starts the RPCServer service if it is not connected and the network is up.
 */
package com.belrevex.moca.view.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.TitleBarHelper;
import com.belrevex.moca.paodao.HomeWatcherReceiver;
import com.belrevex.moca.paodao.RPCServer;
import com.belrevex.moca.util.NetworkUtil;

import java.util.List;

public abstract class RunwayAbstractActivity extends AbstractActivity implements View.OnClickListener ,TitleBarHelper.TitleBarCallback{
	protected LayoutInflater inflater;
	protected TitleBarHelper titleManager = TitleBarHelper.getInstance();
	protected ViewGroup mView;
	private RelativeLayout container;
	protected Context context;
	
	/**
	 * Static, so all instances share one receiver slot, and each registration replaces the
	 * reference held here.
	 */
	private static HomeWatcherReceiver mHomeKeyReceiver = null;
	protected RelativeLayout rl_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first, so the feedback, notification and logout setup of
		// AbstractActivity is in place before any subclass hook runs.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_base);
		inflater = getLayoutInflater();
		this.context=RunwayAbstractActivity.this;
		initMediator();
		initView();
		// Looked up after initView, so an mView set there is placed into rl_middle once the area
		// has been emptied; a null mView leaves the middle area empty.
		container=(RelativeLayout) findViewById(R.id.rl_middle);
		rl_title = (RelativeLayout)findViewById(R.id.rl_title);
		container.removeAllViews();
		if(mView!=null)
			container.addView(getCurrentView());
		// These run last, so subclass views can already be found through findViewById.
		setListener();
		initData();
	}
	
	protected abstract void initData();
	protected abstract void initView();
	protected abstract void initMediator();
	protected abstract void setListener();
	@SuppressLint("InlinedApi")
	private View getCurrentView(){
		// Only a view without layout params is stretched to fill the container; params that a
		// subclass set itself are kept.
		if(mView.getLayoutParams()==null){
			RelativeLayout.LayoutParams params;
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			mView.setLayoutParams(params);
		}
		return mView;
	}


	@Override
	protected void onResume() {
		// The receiver and the title bar are bound before super.onResume, so the AbstractActivity
		// foreground handling runs after them.
		registerHomeKeyReceiver(this);
		titleManager.bindActivity(this);
		titleManager.setCallback(this);
		super.onResume();
		
		Log.e("aaa","  RunwayAbstractActivity onResume ");
		
		// The flag is shared with the other runway base, so moving between activities adds the
		// runway view only once.
		if (!MainApplication.isPaoDaoShown) {
			MainApplication.isPaoDaoShown = true;
			Log.e("runway", "  addPaoDaoView ");
			MainApplication.addPaoDaoView();
		}
		
		// The service is started only when RPCServer reports no connection and the network is
		// available; when offline, nothing is tried until the next resume.
		if (!RPCServer.isConnected() &&NetworkUtil.isNetworkConnected(MainApplication.getAppContext())) {
			Intent intent = new Intent(MainApplication.appContext, RPCServer.class);
			MainApplication.appContext.startService(intent);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		Log.e("aaa","  RunwayAbstractActivity onStop ");
		
		// The view is removed only when no process of this package is in the foreground, as
		// checked by isAppOnForeground, not on every stop.
		if (!isAppOnForeground()) {
			MainApplication.isPaoDaoShown = false;
			Log.e("runway", "  removePaoDaoView ");
			MainApplication.removePaoDaoView();
		}
	}

	@Override
	protected void onPause() {
		
		Log.e("aaa","  RunwayAbstractActivity onPause ");
		// Unregistered before super.onPause, pairing with the registration in onResume, so the
		// receiver is active only while the activity is in front.
		unregisterHomeKeyReceiver(this);
		super.onPause();
	}

	protected abstract void onClickEvent(View v);
	
	@Override
	public void onClick(View v){
		onClickEvent(v);
	}
	
	@Override
	public void onLeftClick() {
	}

	@Override
	public void onMiddleClick() {
		
	}

	@Override
	public void onRightClick() {
		
	}

	@Override
	public View findViewById(int id) {
		View view=super.findViewById(id);
		// Falls back to a search inside mView when the window does not find the id.
		if(view==null && mView!=null)
			view=mView.findViewById(id);
		return  view;
	}
	public void goToActivity(Class<?> cls) {
		Intent i=new Intent(context,cls);
		startActivity(i);
	}
	
	
	/**
	 * Walks the running processes and returns true only for one whose name equals the package name
	 * and whose importance is foreground; a null list from the system counts as not in front.
	 */
	public boolean isAppOnForeground() {
	    // Returns a list of application processes that are running on the
	    // device

	    ActivityManager activityManager = (ActivityManager) getApplicationContext()
	            .getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = getApplicationContext().getPackageName();

	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
	            .getRunningAppProcesses();
	    if (appProcesses == null)
	        return false;

	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        // The name of the process that this object is associated with.
	        String processName = appProcess.processName;
	        
	        if (processName.equals(packageName)
	                && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	            return true;
	        }
	    }
	    return false;
	}
	
	private static void registerHomeKeyReceiver(Context context){
		mHomeKeyReceiver = new HomeWatcherReceiver();
		final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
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
		       switch(level) { 
		            // When the app's UI is hidden, the runway view is taken down and the flag
		            // reset so that the next resume adds the view again; other levels do nothing
		            // here.
		            case TRIM_MEMORY_UI_HIDDEN: 
		                MainApplication.isPaoDaoShown = false;
		                MainApplication.removePaoDaoView();      
		                break; 
		        }
	}
}
