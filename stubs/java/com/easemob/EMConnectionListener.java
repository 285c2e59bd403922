// Stand-in for the EaseMob chat SDK: told when the XMPP connection behind the chat manager is
// authenticated (again) or lost. Codes: -1014 another login of the same user took over,
// -1023 the account was removed on the server, -1001 any other loss.
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}
