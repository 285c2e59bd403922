package com.belrevex.moca.constants;

import com.belrevex.moca.MainApplication;

public class MocaConstants {

	/**
	 * XMPP host used instead of the production one when MainApplication.isTestEnvironment(): the
	 * host of the server setting that turned the test environment on.
	 */
	public static final String TEST_XMPP_HOST = System.getProperty(MainApplication.SERVER_SETTING, "127.0.0.1").split(":")[0];

}
