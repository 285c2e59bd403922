/*
 * Connection states carry the int codes 0, 1 and 2. valueOf(int) maps a code back to its state and
 * returns UNCONNECT for any other code.
 */
package com.belrevex.moca.model.chat;

public enum ChatConnectState {
	UNCONNECT(0),
	CONNECTED(1),
	CONNECTING(2);
	private int value = 0;

	private ChatConnectState(int value) {
		this.value = value;
	}

	public static ChatConnectState valueOf(int value) {
		switch (value) {
		case 0:
			return UNCONNECT;
		case 1:
			return CONNECTED;
		case 2:
			return CONNECTING;
		default:
			return UNCONNECT;
		}
	}

	public int value() {
		return this.value;
	}
}
