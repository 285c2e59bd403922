/*
 * Key store: checks whether a key exists, adds keys, and clears them.
 */
package com.belrevex.moca.model.chat;

public interface MessageVerifyDao {
	public boolean IsExisted(String key);

	public long AddKeyValue(String key);

	public int Clear();
}
