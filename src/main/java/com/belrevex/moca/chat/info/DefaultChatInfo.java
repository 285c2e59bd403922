package com.belrevex.moca.chat.info;

import android.content.Context;

/**
 * Fallback info. Because getPackageName returns null, init returns false in every process.
 */
public class DefaultChatInfo extends ChatInfo {

	protected Context context = null;
	
	public DefaultChatInfo(Context context) {
		this.context = context;
	}

	@Override
	public String getPackageName() {
		return null;
	}
}
