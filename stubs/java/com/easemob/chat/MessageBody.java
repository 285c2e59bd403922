// Stand-in for the EaseMob chat SDK: base of the message bodies a message carries.
package com.easemob.chat;

public abstract class MessageBody {

	/** The body's kind on the wire ("txt"). */
	abstract String wireType();
}
