package com.belrevex.moca.chat;

import android.content.Intent;

import com.easemob.EMCallBack;
import com.belrevex.moca.chat.base.BaseChatHelper;
import com.belrevex.moca.chat.info.ChatInfo;
import com.belrevex.moca.mediator.UserMediator;

/**
 * Chat helper whose info object is a PackageChatInfo, so init's process check compares against
 * the real package name.
 */
public class ChatHelper extends BaseChatHelper {

	@Override
	public ChatInfo getChatInfo() {
		return getAppChatInfo();
	}
	
	@Override
	protected void initOptions() {
		super.initOptions();
	}
	
	/**
	 * The SDK calls this when it reports code -1014. It broadcasts the logout action so whoever
	 * listens for it can end the session.
	 */
	@Override
	protected void onConflict() {
		context.sendBroadcast(new Intent(UserMediator.receiveLogoutAction));
	}
	
	@Override
 	protected ChatInfo createChatInfo() {
 		return (new PackageChatInfo(context));
 	}
 	
 	/**
 	 * Returns null before init has run. After init, createChatInfo has made chatInfo a
 	 * PackageChatInfo, so the cast holds.
 	 */
 	public PackageChatInfo getAppChatInfo() {
 		return (PackageChatInfo)chatInfo;
 	}
 	
	/**
	 * Only success and progress reach the caller's callback; errors stop here.
	 */
	@Override
	public void logout(final EMCallBack callBack) {
		super.logout(new EMCallBack() {
			
			@Override
			public void onSuccess() {
				if(callBack != null){
					callBack.onSuccess();
				}
			}
			
			@Override
			public void onError(int arg0, String arg1) {
			}
			
			@Override
			public void onProgress(int arg0, String arg1) {
				if(callBack != null){
					callBack.onProgress(arg0, arg1);
				}
			}
		});
	}
}
