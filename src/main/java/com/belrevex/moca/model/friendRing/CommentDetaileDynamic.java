/*
 * Pairs a TLDynamic with an int load flag is_load, which stays 0 until setIs_load changes it.
 */
package com.belrevex.moca.model.friendRing;

public class CommentDetaileDynamic {
	private TLDynamic dynamic;
	private int is_load=0;

	public int getIs_load() {
		return is_load;
	}
	public void setIs_load(int is_load) {
		this.is_load = is_load;
	}
	public TLDynamic getDynamic() {
		return dynamic;
	}
	public void setDynamic(TLDynamic dynamic) {
		this.dynamic = dynamic;
	}
	
	
}
