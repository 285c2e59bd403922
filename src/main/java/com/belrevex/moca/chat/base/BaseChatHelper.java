/*
 * Starts the chat SDK once per app, and only in the process whose name equals the package name
 * from the ChatInfo that a subclass builds in createChatInfo. init stores the context, builds that
 * info, checks the process, starts the SDK, applies initOptions and registers a connection
 * listener, in that order. The listener routes disconnect codes to protected hooks that subclasses
 * override. Each constructed helper becomes the static instance returned by getInstance.
 */
package com.belrevex.moca.chat.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.belrevex.moca.MainApplication;
import com.belrevex.moca.chat.info.ChatInfo;
import com.belrevex.moca.chat.info.DefaultChatInfo;

import java.util.Iterator;
import java.util.List;

public abstract class BaseChatHelper {
	private static final String TAG = "HXSDKHelper";
	
	/**
	 * Last helper constructed; null until a subclass is instantiated.
	 */
	private static BaseChatHelper	instance = null;

	protected Context context = null;
	
	protected ChatInfo chatInfo = null;
	
	protected EMConnectionListener connectionListener = null;

	/**
	 * Set only at the end of a full init, so a call that fails the process check leaves it false
	 * and a later call runs every step again.
	 */
	private boolean initialized = false;

	public BaseChatHelper() {
		instance = this;
	}

	public synchronized boolean init(Context context) {
		if (initialized) {
			return true;
		}
		
		this.context = context;
		this.chatInfo = createChatInfo();
		// createChatInfo may return null; DefaultChatInfo is used instead, and since its
		// getPackageName returns null the process check below fails.
		if (chatInfo == null) {
			chatInfo = new DefaultChatInfo(this.context);
		}
		// Each app process calls init again. Only the one whose name equals the package name gets
		// past the check.
		String processAppName = getAppProcessName(Process.myPid());
		Log.d(TAG,"process app name : " + processAppName);
		// only the main app process initializes the SDK
        if (processAppName == null || !processAppName.equalsIgnoreCase(chatInfo.getPackageName())) {
            Log.e(TAG, "enter the service process!");
            return false;
        }
        
		EMChat.getInstance().init(context);
			if(MainApplication.isDebugMode()){
				EMChat.getInstance().setDebugMode(true);
			}
        if(chatInfo.isSandboxMode()){
		    EMChat.getInstance().setEnv(EMChatConfig.EMEnvMode.EMSandboxMode);
        }
        
        Log.d(TAG, "initialize EMChat SDK");

        // Runs after the SDK init and the debug and environment settings; subclasses that override
        // it should call super to keep these options.
        initOptions();

		registerConnectionListener();
		
		initialized = true;
		return true;
	}
	
	public static BaseChatHelper getInstance() {
		return instance;
	}
	
	protected abstract ChatInfo createChatInfo();
	
	public ChatInfo getChatInfo(){
		return chatInfo;
	}
	
	protected void initOptions() {
		Log.d(TAG, "init HuanXin Options");
		
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();  
		options.setAcceptInvitationAlways(false);
		options.setUseRoster(false);

		options.setNotifyBySoundAndVibrate(false);
		options.setNoticeBySound(false);
		options.setNoticedByVibrate(false);
 	    options.setUseSpeaker(false);
 	    
		options.setRequireAck(true);
 	    
 	    options.setRequireDeliveryAck(true);
 	    
 	    options.setShowNotificationInBackgroud(false);
	}

	/**
	 * Wraps the caller's callback so null is accepted: success and error are logged, and each
	 * event is passed on only when callBack is non-null.
	 */
	public void logout(final EMCallBack callBack) {
		EMChatManager.getInstance().logout(new EMCallBack() {
			
			@Override
			public void onSuccess() {
				if (callBack != null) {
					System.out.println("------------------------------------Hx登录成功");
					callBack.onSuccess();
				}
			}
			
			@Override
			public void onError(int arg0, String arg1) {
				System.out.println("------------------------------------Hx   onError登录失败 code ="+arg0+"---Message="+arg1);
				if (callBack != null) {
					callBack.onError(arg0, arg1);
				}
			}
			
			@Override
			public void onProgress(int arg0, String arg1) {
				if (callBack != null) {
					callBack.onProgress(arg0, arg1);
				}
			}
		});
	}
	
	/**
	 * Queries the SDK directly, whether or not init succeeded here.
	 */
	public boolean isLoggedIn(){
		return EMChat.getInstance().isLoggedIn();
	}
	
	/**
	 * Codes -1023 and -1014 each get their own hook. Every other code goes to onConnectionLost.
	 */
	protected void registerConnectionListener() {
		Log.d(TAG, "init listener");
		// Example: onDisconnected(-1023) calls onRemoved, -1014 calls onConflict, and any other
		// code such as -1 calls onConnectionLost(-1).
		connectionListener = new EMConnectionListener() {

			@Override
			public void onDisconnected(int error) {
				if (error == -1023) {
					onRemoved();
				} else if (error == -1014) {
					onConflict();
				} else {
					onConnectionLost(error);
				}
			}
			
			@Override
			public void onConnected() {
				BaseChatHelper.this.onChatConnected();
			}
		};
		EMChatManager.getInstance().addConnectionListener(connectionListener);
	}

	/**
	 * These default hooks do nothing; subclasses override the ones they need.
	 */
	protected void onConnectionLost(int error) {}

	protected void onChatConnected() {}
	
	protected void onRemoved() {}

	protected void onConflict() {}
	
	/**
	 * Finds the running process with this pid and returns its name, or null when none matches.
	 * getApplicationInfo throws for a name that is not an installed package, so for a secondary
	 * process such as "com.app:remote" the exception is caught, the name stays unset and the
	 * method returns null, which init treats as a non-main process.
	 */
	private String getAppProcessName(int pID){
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = context.getPackageManager();
        while (i.hasNext()) {
              ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
              try {
                      if (info.pid == pID) {
                              pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                              processName = info.processName;
                              return processName;
                      }
              } catch (Exception e) {
              }
        }
        return processName;
  }
}
