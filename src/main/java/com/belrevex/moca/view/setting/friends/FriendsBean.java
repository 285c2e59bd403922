/*
 * Holds one friends-list result: the row list, a friend count and a group-creation error message,
 * each set and read through plain accessors.
 */
package com.belrevex.moca.view.setting.friends;

import java.util.List;

public class FriendsBean {
	private String createGroupError;
	
	private List<FriendsGroupInfo> dataList ;
	public String getCreateGroupError() {
		return createGroupError;
	}
	public void setCreateGroupError(String createGroupError) {
		this.createGroupError = createGroupError;
	}
	public List<FriendsGroupInfo> getDataList() {
		return dataList;
	}
	public void setDataList(List<FriendsGroupInfo> dataList) {
		this.dataList = dataList;
	}
	public int getFriendsCount() {
		return friendsCount;
	}
	public void setFriendsCount(int friendsCount) {
		this.friendsCount = friendsCount;
	}
	/**
	 * Stays 0 until setFriendsCount is called and is not derived from dataList.
	 */
	private int friendsCount;
}
