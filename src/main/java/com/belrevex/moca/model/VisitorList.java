package com.belrevex.moca.model;

import java.util.List;

/**
 * One page of visitors. page and pageSize are stored as given; nothing checks the list size
 * against pageSize.
 */
public class VisitorList {
	private int page;
	private int pageSize;
	private List<Visitor> visitors;
	
	public VisitorList() {
		
	}
	
	public int getPage() {
		return page;
	}
	
	public void setPage(int page) {
		this.page = page;
	}
	
	public int getPageSize() {
		return pageSize;
	}
	
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public List<Visitor> getVisitors() {
		return visitors;
	}

	public void setVisitors(List<Visitor> visitors) {
		this.visitors = visitors;
	}
	
	
}
