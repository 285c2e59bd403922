/*
 * Contract for an instant-messaging backend: login and logout manage the session, enterChating and
 * exitChating pick the current private or group chat, and messages are sent or resent by id.
 */
package com.belrevex.moca.model.chat;

/**
 * 制定IM聊天接口
 * 
 * 
 */

public interface IMChating {

	void setMessageReceiver(ChatingMessageHandler messageReceiver);

	void login(String imName, String imPass);

	void logout();

	void enterChating(String chatUserId, String chatHxId, boolean group,
			String chatUserIdCopy, String chatUserName);

	void exitChating();

	boolean sendMessage(long msgId, String toName, int valueMsg, int type);

	void reSendMessage(long msgId, String toName, int valueMsg, int type);

	boolean getCurChatIsGroup();

	String getCurChatUserId();

	String getCurUserId();
}
