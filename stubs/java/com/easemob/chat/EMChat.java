// Stand-in for the EaseMob chat SDK: the SDK's entry point. The chat itself runs over XMPP (Smack
// 4.0.7) to the local prosody (stubs/prosody). Where that server is comes from one place, the
// system properties "moca.chat.host" (default 127.0.0.1), "moca.chat.port" (default 5333) and
// "moca.chat.domain" (default localhost), which
// setServer sets; EMChatManager reads them at each login.
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	public static final String PROP_HOST = "moca.chat.host";
	public static final String PROP_PORT = "moca.chat.port";
	public static final String PROP_DOMAIN = "moca.chat.domain";

	private static final EMChat instance = new EMChat();

	private Context appContext;
	private boolean debugMode;
	private EMChatConfig.EMEnvMode env = EMChatConfig.EMEnvMode.EMProductMode;

	private EMChat() {
	}

	public static EMChat getInstance() {
		return instance;
	}

	/** Points the chat at an XMPP server: sets the three system properties read at login. */
	public static void setServer(String host, int port, String domain) {
		System.setProperty(PROP_HOST, host);
		System.setProperty(PROP_PORT, String.valueOf(port));
		System.setProperty(PROP_DOMAIN, domain);
	}

	/** Keeps the application context, which new-message broadcasts are sent on. */
	public void init(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		EMChatManager.getInstance().setContext(appContext);
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
		EMChatManager.getInstance().setDebugMode(debugMode);
	}

	public void setEnv(EMChatConfig.EMEnvMode env) {
		this.env = env;
	}

	/** True from a successful login until logout, also while the connection is down. */
	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	/**
	 * The app has registered its receivers: new-message broadcasts held back until now are sent,
	 * and later ones are sent as they arrive.
	 */
	public void setAppInited() {
		EMChatManager.getInstance().setAppInited();
	}

	static String host() {
		return System.getProperty(PROP_HOST, "127.0.0.1");
	}

	static int port() {
		return Integer.parseInt(System.getProperty(PROP_PORT, "5333"));
	}

	static String domain() {
		return System.getProperty(PROP_DOMAIN, "localhost");
	}
}
