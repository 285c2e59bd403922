// Stand-in for the EaseMob chat SDK: the messages exchanged with one user or group, kept in memory
// by EMChatManager per logged-in user.
package com.easemob.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConversation {

	private final String username;
	private final List<EMMessage> messages = new CopyOnWriteArrayList<EMMessage>();

	EMConversation(String username) {
		this.username = username;
	}

	/** Adds the message unless a message with the same id is already there. */
	public void addMessage(EMMessage message) {
		if (getMessage(message.getMsgId()) == null) {
			messages.add(message);
		}
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	EMMessage getMessage(String msgId) {
		for (EMMessage message : messages) {
			if (message.getMsgId().equals(msgId)) {
				return message;
			}
		}
		return null;
	}
}
