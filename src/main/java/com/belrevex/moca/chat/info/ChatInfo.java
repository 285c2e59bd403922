package com.belrevex.moca.chat.info;

/**
 * Per-app settings read by BaseChatHelper.init.
 */
public abstract class ChatInfo {

	public abstract String getPackageName();
	
	/**
	 * Override to return true, and init switches the SDK to the sandbox environment.
	 */
	public boolean isSandboxMode(){
		return false;
	}
}
