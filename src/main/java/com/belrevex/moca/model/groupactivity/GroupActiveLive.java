/*
 * Bundles an ActiveGroup, its list of ActivityLivePic items, an int act_status, an int isNext and
 * a boolean is_appl. Both element types implement Serializable. Java serialization still succeeds
 * only if the List assigned to list is itself serializable, as ArrayList is.
 */
package com.belrevex.moca.model.groupactivity;

import java.io.Serializable;
import java.util.List;

public class GroupActiveLive implements Serializable {
	private static final long serialVersionUID = 1L;

	private ActiveGroup group;

	private List<ActivityLivePic> list;

	private int act_status;

	private int isNext;
	
	private boolean is_appl;

	public boolean isIs_appl() {
		return is_appl;
	}

	public void setIs_appl(boolean is_appl) {
		this.is_appl = is_appl;
	}

	public int getIsNext() {
		return isNext;
	}

	public void setIsNext(int isNext) {
		this.isNext = isNext;
	}

	public int getAct_status() {
		return act_status;
	}

	public void setAct_status(int act_status) {
		this.act_status = act_status;
	}

	public List<ActivityLivePic> getList() {
		return list;
	}

	public void setList(List<ActivityLivePic> list) {
		this.list = list;
	}

	public ActiveGroup getGroup() {
		return group;
	}

	public void setGroup(ActiveGroup group) {
		this.group = group;
	}
}
