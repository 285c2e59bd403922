/*
 * Serializable set of group notices: a count plus a GroupNotice list, which is reachable both
 * through accessors and as the public data field.
 */
package com.belrevex.moca.model.group;

import java.io.Serializable;
import java.util.List;

public class GroupNoticeInfo implements Serializable  {
	private static final long serialVersionUID = 3066087441528606166L;
	private int count;

	@Override
	public String toString() {
		return "GroupNoticeInfo [count=" + count + ", data=" + data + "]";
	}

	public List<GroupNotice> getData() {
		return data;
	}

	public void setData(List<GroupNotice> data) {
		this.data = data;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Public as well as wrapped by getData and setData, so both paths read and write the same
	 * list. count is a separate field and is not derived from the list's size.
	 */
	public List<GroupNotice> data;
	
	
}
