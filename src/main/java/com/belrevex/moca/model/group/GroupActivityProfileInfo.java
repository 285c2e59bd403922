/*
 * Bundles what an activity detail needs as plain Serializable fields: the activity, its group, its
 * share data and the users who applied. It also offers a static check of whether a start time has
 * passed.
 */
package com.belrevex.moca.model.group;

import com.belrevex.moca.model.Person;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupActivityProfileInfo implements Serializable {

	private GroupActiveShare groupActiveShare;
	
	public GroupActiveShare getGroupActiveShare() {
		return groupActiveShare;
	}

	public void setGroupActiveShare(GroupActiveShare groupActiveShare) {
		this.groupActiveShare = groupActiveShare;
	}

	private GroupActivityInfo groupActInfo;
	
	public GroupActivityInfo getGroupActInfo() {
		return groupActInfo;
	}

	public void setGroupActInfo(GroupActivityInfo groupActInfo) {
		this.groupActInfo = groupActInfo;
	}

	private GroupInfo groupInfo;
	
	public GroupInfo getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(GroupInfo groupInfo) {
		this.groupInfo = groupInfo;
	}

	private ArrayList<Person> applyUsers;
	
	
	public ArrayList<Person> getApplyUsers() {
		return applyUsers;
	}

	public void setApplyUsers(ArrayList<Person> applyUsers) {
		this.applyUsers = applyUsers;
	}

	private static final long serialVersionUID = -7906142820478026936L;
	
	/**
	 * Returns true only when beginTime is strictly before System.currentTimeMillis(), so beginTime
	 * must be in epoch milliseconds. A value equal to now, or later, gives false. Example:
	 * beginTime = now - 1 returns true.
	 */
	public static boolean isGroupTimeOut(long beginTime) {
		
		if(beginTime < System.currentTimeMillis()) {
			return true;
		} else{
			return false;
		}
	}
	
}
