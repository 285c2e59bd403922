/*
 * Receives connection and GPS on/off changes from NetStateMonitor.
 */
package com.belrevex.moca.netstate;

public interface NetStateListener {

	public void onConectionChanged(boolean connected);
	
	public void onGpsChanged(boolean open);
}
