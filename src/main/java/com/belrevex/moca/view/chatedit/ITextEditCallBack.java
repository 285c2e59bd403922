/*
 * Callbacks from the chat editor for text, media and flower sends, and for changes to the editor's
 * height; it extends Serializable so implementations can be stored wherever a Serializable is
 * required.
 */
package com.belrevex.moca.view.chatedit;

import com.belrevex.moca.model.chat.MessageType;

import java.io.Serializable;

public interface ITextEditCallBack extends Serializable{

	void sendMsg(String msg);
	void onEditViewHeightChanged();
	void sendMediaMessage(MessageType messageType, String fileName, String messageContent);
	void sendFlowers(FlowerSendViewDimBg.FlowerType flowerType, int flowerCount);
}
