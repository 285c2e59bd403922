package com.belrevex.moca.core;

/**
 * Takes the "msg" text a server reply gives with a failing result code, so that the toast for
 * that code shows the server's own words (as HttpHelper does for ordinary requests).
 */
public class ServerMessageHandler {

	public static void handle(int code, String msg) {
		if (msg != null && msg.length() > 0) {
			ErrorMessages.putMessage(code, msg);
		}
	}
}
