/*
 * Pairs a name with an on/off flag; they stay null and false until their setters run.
 */
package com.belrevex.moca.model;

public class NamedFlag {
	private String name;
	private boolean enabled;
	
	public NamedFlag() {
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
