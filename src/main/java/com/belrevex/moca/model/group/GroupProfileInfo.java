/*
 * Serializable snapshot of a group's profile: the group's base info, its members, the owner, the
 * current user's role, one featured activity, and assorted counters and flags, all set and read
 * through plain accessors. No field is derived from another. Keeping count consistent with
 * groupMembers, or joinGroupCount with maxGroupCount, is left to whoever fills the object.
 */
package com.belrevex.moca.model.group;

import com.belrevex.moca.model.Person;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupProfileInfo implements Serializable {

	/**
	 * A fixed value of 1; changing it makes forms serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/***
	 * 群基本信息（bean）
	 */
	private GroupInfo groupInfo;
	/***
	 * 群成员信息
	 */
	private ArrayList<Person> groupMembers;
	/***
	 * 返回总人数
	 */
	private int count;
	private long distance;
	/**
	 * Stored as a raw int rather than a GroupRole. GroupRole.valueOf(int) converts it and turns
	 * unknown codes such as 5 into MEMBER.
	 */
	private int role;
	private Person owner;
	/**
	 * A single GroupActivityInfo, whose own owner field is pre-filled while its lists start null.
	 */
	private GroupActivityInfo groupActivityInfo;
	private int joinGroupCount;
	private int maxGroupCount;
	private int notice;
	/**
	 * Plain ints with no range checks; nothing here ties verify_join or notice to any enum.
	 */
	private int verify_join;
	private int width;
	private int height;
	private int visit_count;
	private int fan_count;
	private int groupActNum;
	private boolean isFocusd;
	/**
	 * An int rather than a boolean, so how non-zero values are read is left to callers.
	 */
	private int publishGroupAct;
	
	public int getVerify_join() {
		return verify_join;
	}

	public void setVerify_join(int verify_join) {
		this.verify_join = verify_join;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getVisit_count() {
		return visit_count;
	}

	public void setVisit_count(int visit_count) {
		this.visit_count = visit_count;
	}

	public int getFan_count() {
		return fan_count;
	}

	public void setFan_count(int fan_count) {
		this.fan_count = fan_count;
	}

	public GroupInfo getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(GroupInfo groupInfo) {
		this.groupInfo = groupInfo;
	}

	public ArrayList<Person> getGroupMembers() {
		return groupMembers;
	}

	public void setGroupMembers(ArrayList<Person> groupMembers) {
		this.groupMembers = groupMembers;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getDistance() {
		return distance;
	}

	public void setDistance(long distance) {
		this.distance = distance;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public Person getOwner() {
		return owner;
	}

	public void setOwner(Person owner) {
		this.owner = owner;
	}

	public GroupActivityInfo getGroupActivityInfo() {
		return groupActivityInfo;
	}

	public void setGroupActivityInfo(GroupActivityInfo groupActivityInfo) {
		this.groupActivityInfo = groupActivityInfo;
	}

	public int getJoinGroupCount() {
		return joinGroupCount;
	}

	public void setJoinGroupCount(int joinGroupCount) {
		this.joinGroupCount = joinGroupCount;
	}

	public int getMaxGroupCount() {
		return maxGroupCount;
	}

	public void setMaxGroupCount(int maxGroupCount) {
		this.maxGroupCount = maxGroupCount;
	}

	public int getNotice() {
		return notice;
	}

	public void setNotice(int notice) {
		this.notice = notice;
	}

    public int getGroupActNum() {
        return groupActNum;
    }

    public void setGroupActNum(int groupActNum) {
        this.groupActNum = groupActNum;
    }

	public boolean isFocusd() {
		return isFocusd;
	}

	public void setFocusd(boolean isFocusd) {
		this.isFocusd = isFocusd;
	}

	public int getPublishGroupAct() {
		return publishGroupAct;
	}

	public void setPublishGroupAct(int publishGroupAct) {
		this.publishGroupAct = publishGroupAct;
	}
	

}
