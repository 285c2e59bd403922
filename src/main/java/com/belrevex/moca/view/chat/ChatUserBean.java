/*
 * A serializable holder for a chat peer: name, id, avatar, gender, VIP level, unread count,
 * distance and rank. It also checks whether a chat message's sender details still match a given
 * user.
 */
package com.belrevex.moca.view.chat;

import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.chat.ChatMsg;

import java.io.Serializable;

public class ChatUserBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String userId;

	private VIPLevel vipLevel;

	private int gender;

	private String avatarUrl;

	public static final int USER_TYPE_1 = 1;
	public static final int USER_TYPE_2 = 2;
	public static final int USER_TYPE_3 = 3;

	private int unread;
	
	private int distance;
	
	private int rank;

	public ChatUserBean(String name, String userId, String avatarUrl, int gender, VIPLevel vipLevel) {
		super();
		this.name = name;
		this.userId = userId;
		this.avatarUrl = avatarUrl;
		this.gender = gender;
		this.vipLevel = vipLevel;
	}

	public ChatUserBean() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public VIPLevel getVipLevel() {
		// A user with no level set reads as NOTVIP, so callers never get null.
		return vipLevel == null ? VIPLevel.NOTVIP : vipLevel;
	}

	public void setVipLevel(VIPLevel vipLevel) {
		this.vipLevel = vipLevel;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}
	
	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	/**
	 * Compares the message against the passed user, not this instance. It returns true if the id,
	 * the avatar URL, the gender or the VIP level differ. The level is compared as the message's
	 * number against getLevel() of the user's level, which falls back to NOTVIP when unset.
	 */
	public boolean isDifferentFrom(ChatMsg msg, ChatUserBean user) {
		return !msg.getUserId().equals(user.getUserId())
				|| !msg.getAvatarUrl().equals(user.getAvatarUrl())
				|| msg.getGender() != user.getGender()
				|| msg.getVipLevel() != user.getVipLevel().getLevel();
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}
}
