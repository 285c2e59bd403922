/*
 * Callback that receives the ChatMsg carrying a flower.
 */
package com.belrevex.moca.model.flower;

import com.belrevex.moca.model.chat.ChatMsg;

public interface ChatFlowerListener {
	
	/**
	 * 收到聊天消息中的花.
	 */
	public void onChatFlowerReceived(ChatMsg msg);
}
