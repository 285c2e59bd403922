/*
 * Listener told the unread message count and whether it is for group chats.
 */
package com.belrevex.moca.model.chat;

public interface NoreadMsgCountChanged {
	public void onNoreadMsgCountChanged(int count, boolean isGroup);
}
