// Stand-in for the EaseMob chat SDK: a text body. Its text also becomes the XMPP <body>.
package com.easemob.chat;

public class TextMessageBody extends MessageBody {

	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	String wireType() {
		return "txt";
	}
}
