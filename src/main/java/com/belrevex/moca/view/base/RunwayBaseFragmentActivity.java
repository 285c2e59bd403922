/*
 * Base screen that builds a shared frame and puts a subclass's view into its middle area. The
 * subclass hooks run in a fixed order: initMediator, initView, setListener, initData. On each
 * resume the title bar is bound to this screen and a receiver for ACTION_CLOSE_SYSTEM_DIALOGS is
 * registered. Also on resume, the PaoDao view is added when MainApplication.isPaoDaoShown is
 * false; otherwise RPCServer is restarted if it is not connected and Wi-Fi is available. On stop
 * with the app out of the foreground, or on TRIM_MEMORY_UI_HIDDEN, the flag is cleared and the
 * view removed.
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
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class RunwayBaseFragmentActivity extends FragmentActivity implements View.OnClickListener, TitleBarHelper.TitleBarCallback {
	protected TitleBarHelper titleManager = TitleBarHelper.getInstance();
	protected LayoutInflater inflater;
	protected Context context;
	/**
	 * Must be assigned by the subclass in initView; if it stays null the middle container is left
	 * empty.
	 */
	protected ViewGroup mView;
	private RelativeLayout container;
	/**
	 * Static, so one slot is shared by every instance; each onResume replaces it with a fresh
	 * receiver, and onPause unregisters whichever receiver was stored last.
	 */
	private static HomeWatcherReceiver mHomeKeyReceiver = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_base);
		inflater = getLayoutInflater();
		context = this;
		// Subclass hooks run before the container lookup, so initView has built mView by the time
		// it is attached below.
		initMediator();
		initView();
		container = (RelativeLayout) findViewById(R.id.rl_middle);
		// Clears anything the base layout placed in rl_middle, so only the subclass view is shown.
		container.removeAllViews();
		if (mView != null) {
			container.addView(getCurrentView());
		}
		// Listeners are set after mView is attached, and initData runs last, after listeners
		// exist.
		setListener();
		initData();
	}

	/**
	 * 获取当前视图，没有布局参数时设置为填满父布局
	 */
	@SuppressLint("InlinedApi")
	private View getCurrentView() {
			// Only fills in missing params; a view inflated without a parent has null params and
			// gets MATCH_PARENT in both directions, while params the subclass set are kept.
			if (mView.getLayoutParams() == null) {
				RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				mView.setLayoutParams(rParams);
			}
			return mView;
	}

	/**
	 * 注入Mediator
	 */
    protected abstract void initMediator();
    
	/**
	 * 初始化视图
	 */
    protected abstract void initView();
	
    /**
     * 设置监听器
     */
    protected abstract void setListener();
    
	/**
	 * 初始化数据，在设置listener之后调用
	 */
    protected abstract void initData();
    
    /**
     * 定义控件的点击事件
     * 
     * @param v
     */
    protected abstract void onClickEvent(View v);

    @Override
	protected void onResume() {
		// Rebinds the title bar on every resume, so its left, middle and right clicks reach this
		// screen's callbacks.
		titleManager.bindActivity(this);
		titleManager.setCallback(this);
		super.onResume();
		registerHomeKeyReceiver(RunwayBaseFragmentActivity.this);
		MobclickAgent.onResume(this);
		// The application-wide flag means the PaoDao view is added once; later resumes only check
		// the RPC connection.
		if(!MainApplication.isPaoDaoShown){
			MainApplication.isPaoDaoShown = true;
			Log.e("jingdq", "  addPaoDaoView ");
			MainApplication.addPaoDaoView();
		} else if(!RPCServer.isConnected()) {
			// 服务未连接时重新启动RPCServer
			boolean isWifiAvailable = NetworkUtil.isWifiAvailable(MainApplication.getAppContext());
			// The service is started only when on Wi-Fi; with no Wi-Fi nothing is retried until
			// the next resume.
			if(isWifiAvailable){
				Intent intent = new Intent(MainApplication.appContext,
						RPCServer.class);
				MainApplication.appContext.startService(intent);
			}
		}
	};

	@Override
	protected void onPause() {
		unregisterHomeKeyReceiver(RunwayBaseFragmentActivity.this);
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Returns true only if a running process named exactly after the package has
	 * IMPORTANCE_FOREGROUND; a null process list gives false.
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
		// When moving to another screen of the same app, the app is still in the foreground here,
		// so the view is kept.
		if(!isAppOnForeground()){
			MainApplication.isPaoDaoShown = false;
			Log.e("jingdq", "  removePaoDaoView ");
			MainApplication mMainApplication = (MainApplication) getApplication();
			MainApplication.removePaoDaoView();
		}
	}
	
	@Override
	public void onClick(View v) {
		onClickEvent(v);
	}
	
	@Override
	public void onLeftClick() {
		// The title bar's left button acts as the back key.
		this.onBackPressed();
	}

	@Override
	public void onMiddleClick() {

	}

	@Override
	public void onRightClick() {

	}

	@Override
	public View findViewById(int id) {
		// Falls back to mView so lookups during initView, before mView is attached, still find its
		// children.
		View view = super.findViewById(id);
		if (view == null && mView != null) {
			view = mView.findViewById(id);
		}
		return view;
	}

	public void goToActivity(Class<?> clazz) {
		Intent intent = new Intent(context, clazz);
		startActivity(intent);
	}

    
    private static void registerHomeKeyReceiver(Context context) {
		mHomeKeyReceiver = new HomeWatcherReceiver();
		final IntentFilter homeFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Each call registers a new receiver instance; it must be paired with the unregister in
		// onPause.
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
        // The view is removed on UI hidden and isPaoDaoShown is cleared, so the next resume adds it again.
        case TRIM_MEMORY_UI_HIDDEN:
        	MainApplication.isPaoDaoShown = false;
        	MainApplication.removePaoDaoView();
            break;
        default:
            break;
		}
	}
}
