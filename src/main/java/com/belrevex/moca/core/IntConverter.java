/*
 * Declares one int-to-int mapping that implementations supply through convert.
 */
package com.belrevex.moca.core;

public interface IntConverter {
	
	public int convert(int value);
	
}
