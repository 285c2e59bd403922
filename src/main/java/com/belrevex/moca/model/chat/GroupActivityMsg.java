/*
 * Carries a group activity invitation inside a chat message. Two JSON layouts are read. The String
 * constructor takes a payload whose activity key holds a JSON string with the event fields, while
 * toJSONObject and extractMediaInfo use a flat object in content that also carries invite_content.
 * The start time travels as one begin_time value, split into date and time on read and joined with
 * a space on write. The status, end and share flags are never written or read here.
 */
package com.belrevex.moca.model.chat;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupActivityMsg extends ChatMsg implements Serializable {
	private static final long serialVersionUID = 6796787876724874889L;
	
	private String groupActivityID;
	private String groupActivityTitle;
	private String groupActivityDate;
	private String groupActivityTime;
	private String groupActivityAddress;
	private String groupActivityType;
	private String groupActivityImgUrl;
	private GroupActivityStatusType groupActivityStatus;
	private boolean groupActivityIsEnd;
	private boolean is_share;
	
	
	public boolean isIs_share() {
		return is_share;
	}
	public void setIs_share(boolean is_share) {
		this.is_share = is_share;
	}
	public String getGroupActivityID() {
		return groupActivityID;
	}
	public void setGroupActivityID(String groupActivityID) {
		this.groupActivityID = groupActivityID;
	}
	public String getGroupActivityImgUrl() {
		return groupActivityImgUrl;
	}
	public void setGroupActivityImgUrl(String groupActivityImgUrl) {
		this.groupActivityImgUrl = groupActivityImgUrl;
	}
	public GroupActivityStatusType getGroupActivityStatus() {
		return groupActivityStatus;
	}
	public void setGroupActivityStatus(GroupActivityStatusType groupActivityStatus) {
		this.groupActivityStatus = groupActivityStatus;
	}
	public boolean isGroupActivityIsEnd() {
		return groupActivityIsEnd;
	}
	public void setGroupActivityIsEnd(boolean groupActivityIsEnd) {
		this.groupActivityIsEnd = groupActivityIsEnd;
	}
	public String getGroupActivityType() {
		return groupActivityType;
	}
	public void setGroupActivityType(String groupActivityType) {
		this.groupActivityType = groupActivityType;
	}
	public String getGroupActivityTitle() {
		return groupActivityTitle;
	}
	public void setGroupActivityTitle(String groupActivityTitle) {
		this.groupActivityTitle = groupActivityTitle;
	}
	public String getGroupActivityDate() {
		return groupActivityDate;
	}
	public void setGroupActivityDate(String groupActivityDate) {
		this.groupActivityDate = groupActivityDate;
	}
	public String getGroupActivityTime() {
		return groupActivityTime;
	}
	public void setGroupActivityTime(String groupActivityTime) {
		this.groupActivityTime = groupActivityTime;
	}
	public String getGroupActivityAddress() {
		return groupActivityAddress;
	}
	public void setGroupActivityAddress(String groupActivityAddress) {
		this.groupActivityAddress = groupActivityAddress;
	}
	
	/**
	 * Sets only the message type; the activity fields start as null.
	 */
	public GroupActivityMsg() {
		super();
		setMsgType(MessageType.GROUP_ACTIVITY_MESSAGE);
	}
	
	public GroupActivityMsg(String chatContent) {
		super();
		setMsgType(MessageType.GROUP_ACTIVITY_MESSAGE);

		try {
			JSONObject jso = new JSONObject(chatContent);
			// The activity data is itself a JSON string stored under activity, so it is parsed a
			// second time.
			JSONObject json = new JSONObject(jso.getString("activity"));
			// getString throws on a missing key, so the first absent key ends parsing: every
			// setter after it is skipped, while the ones before it keep their values.
			setGroupActivityID(json.getString("act_id"));
			setGroupActivityImgUrl(json.getString("avatar"));
			setGroupActivityTitle(json.getString("name"));
			setGroupActivityType(json.getString("act_type"));
			// begin_time is split on spaces, so "D T" gives date "D" and time "T". A value without
			// a space has no index 1 and throws ArrayIndexOutOfBoundsException, which the
			// JSONException handler does not catch.
			setGroupActivityDate(json.getString("begin_time").split(" ")[0]);
			setGroupActivityTime(json.getString("begin_time").split(" ")[1]);
			setGroupActivityAddress(json.getString("location"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			// invite_content comes from the parent's getter and is written only in this flat
			// layout, never in the nested one the String constructor reads.
			json.put("invite_content", getGroupAInviteContent());
			
			json.put("act_id", getGroupActivityID());
			json.put("avatar", getGroupActivityImgUrl());
			json.put("name", getGroupActivityTitle());
			json.put("act_type", getGroupActivityType());
			// Rebuilds the begin_time that extractMediaInfo splits. With both parts null this
			// writes "null null", which splits back into the strings "null" and "null".
			json.put("begin_time", getGroupActivityDate()+" "+getGroupActivityTime());
			json.put("location", getGroupActivityAddress());
			// The content string is what the parent serializes, so it must be set before the
			// return.
			setContent(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.toJSONObject();
	}

	@Override
	public void fromJSONObject(String str) {
		super.fromJSONObject(str);
		extractMediaInfo();
	}
	
	@Override
	public void extractMediaInfo() {
		// Without content nothing is parsed, and the fields keep their values.
		if (content == null) {
			return;
		}
		
		try {
			JSONObject json = new JSONObject(getContent());
			// invite_content is required here: if it is absent, getString throws before any
			// activity field is set.
			setGroupAInviteContent(json.getString("invite_content"));
			
			setGroupActivityID(json.getString("act_id"));
			setGroupActivityImgUrl(json.getString("avatar"));
			setGroupActivityTitle(json.getString("name"));
			setGroupActivityType(json.getString("act_type"));
			setGroupActivityDate(json.getString("begin_time").split(" ")[0]);
			setGroupActivityTime(json.getString("begin_time").split(" ")[1]);
			setGroupActivityAddress(json.getString("location"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
