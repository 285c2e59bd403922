/*
 * Pairs a name with a list of NamedFlag entries; the list reference is stored and returned as
 * given, null until set.
 */
package com.belrevex.moca.model;

import java.util.List;

public class NamedFlagList {
	private String  		name;
	private List<NamedFlag> flags;
	
	public NamedFlagList() {
		
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public List<NamedFlag> getFlags() {
		return flags;
	}
	
	public void setFlags(List<NamedFlag> flags) {
		this.flags = flags;
	}
}
