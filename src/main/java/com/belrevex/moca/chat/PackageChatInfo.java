package com.belrevex.moca.chat;

import android.content.Context;

import com.belrevex.moca.chat.info.DefaultChatInfo;

/**
 * Supplies the running app's package name, so init sees the main process as a match.
 */
public class PackageChatInfo extends DefaultChatInfo {

	public PackageChatInfo(Context context) {
		super(context);
	}

	/**
	 * Must equal the main process name, or init returns false.
	 */
	@Override
	public String getPackageName() { 
		return context.getPackageName(); 
	};
}
