/*
 * Declares adding and removing network state listeners and asking whether there is a connection.
 */
package com.belrevex.moca.model.network;

import com.belrevex.moca.netstate.NetStateListener;

public interface NetStateManager {

	void addNetStateListener(NetStateListener netStateListener);

	void removeNetStateListener(NetStateListener netStateListener);

	boolean isConnected();

}
