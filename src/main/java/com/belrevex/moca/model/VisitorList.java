package com.belrevex.moca.model;

import java.util.List;

/**
 * The visitors of a profile with the total and today's visit counts, stored as given.
 */
public class VisitorList {
	private int totalCount;
	private int dayCount;
	private List<Visitor> visitors;
	
	public VisitorList() {
		
	}
	
	public int getTotalCount() {
		return totalCount;
	}
	
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	
	public int getDayCount() {
		return dayCount;
	}
	
	public void setDayCount(int dayCount) {
		this.dayCount = dayCount;
	}

	public List<Visitor> getVisitors() {
		return visitors;
	}

	public void setVisitors(List<Visitor> visitors) {
		this.visitors = visitors;
	}
	
	
}
