/*
 * Signals the start and end of an operation, each with a variant that carries text.
 */
package com.belrevex.moca.model.callback;

public interface ResultCallback {
	public void begin();
	
	public void beginWith(String text);
	
	public void finish();
	
	public void finishWith(String text);
}
