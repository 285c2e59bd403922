/*
 * Holds the profile and session data of the current chat partner, either one user or a group, that
 * chat screens pass around; implementing Serializable lets it travel as one object. Five
 * constructors fill different subsets of the fields and leave the rest at their defaults, so which
 * getters carry data depends on the constructor used. Only the VIP level getter adds logic, and
 * isDifferent checks a message's cached sender data against a bean.
 */
package com.belrevex.moca.model.chat;

import com.belrevex.moca.model.VIPLevel;

import java.io.Serializable;

/**
 * 参与聊天用户的相关信息
 * 
 */
public class ChatUserBean implements Serializable {
	
	/**
	 * These two are the values chatFrom is meant to hold; constructors that do not take chatFrom
	 * leave it 0, which matches neither.
	 */
	public static final int CHAT_FROM_FLOWER = 1;// 聊天由送花触发
	public static final int CHAT_FROM_NORMAL = 3;// 聊天由普通操作触发

	/**
	 * Fixed so that an instance written by one build can still be read back after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = -5493666463050141426L;
	/* 当前聊天对象环信唯一id */
	
	private String curChatHxId;
	/* 当前聊天对象moca id */
	private String curChatUserId;
	/* 当前聊天对象昵称 */
	private String curChatUserName;
	/* 当前聊天对象头像 */
	private String curChatUserAvatar;
	/* 当前聊天对象认正状态 */
	private int curChatUserAuthState;
	/* 当前聊天对象vipLevel */
	private VIPLevel curChatUserVipLevel;
	/* 当聊天由别的页面触发,此属性用来标识从哪里进入聊天的，目前为two种( 送花, 普通的进入) */
	private int chatFrom;
	/* 聊天用户收获的花朵数量 */
	private int flowerCount;
	/* 所收藏的用户信息 */
	private int fav;
	/* 最新一条后台返回的送花信息 */
	private FlowerMsg flowerMsg;
	/* 当前聊天类型是否为群聊 */
	private boolean isGroup;
	/* 群聊类型 */
	private int group_type = -1;
	/* 群聊如果不是创建者批明的通告信息 */
	private String grout_notifi_content;
	/* 判断群能否消息提醒 */
	private String isMessageNoti;
	/* 判断群是否已被踢或者解散 */
	private String uidType;
	/* 该用户在群中的角色 CHATUSER_CREATER 创建者, CHATUSER_MANAGER 副群主, CHATUSER_NORMAL 普通用户 */
	private int group_role;
	/* 判断群是否是课堂 */
	private int annType;

	/**
	 * Leaves every field at its default: null references, 0 and false, with group_type at -1.
	 * Callers fill it through the setters.
	 */
	public ChatUserBean() {
		super();
	}

	/**
	 * Sets all seventeen fields. The parameter order here ends with uidType, group_role, annType,
	 * while the group constructors below take annType before uidType, so check the order when
	 * switching between them.
	 */
	public ChatUserBean(String curChatHxId, String curChatUserId,
			String curChatUserName, String curChatUserAvatar,
			int curChatUserAuthState, VIPLevel curChatUserVipLevel,
			int chatFrom, int flowerCount, FlowerMsg flowerMsg, int fav,
			boolean isGroup, int group_type, String grout_notifi_content,
			String isMessageNoti, String uidType, int group_role,int annType) {
		super();
		this.curChatHxId = curChatHxId;
		this.curChatUserId = curChatUserId;
		this.curChatUserName = curChatUserName;
		this.curChatUserAvatar = curChatUserAvatar;
		this.curChatUserAuthState = curChatUserAuthState;
		this.curChatUserVipLevel = curChatUserVipLevel;
		this.chatFrom = chatFrom;
		this.flowerCount = flowerCount;
		this.flowerMsg = flowerMsg;
		this.fav = fav;
		this.isGroup = isGroup;
		this.group_type = group_type;
		this.grout_notifi_content = grout_notifi_content;
		this.isMessageNoti = isMessageNoti;
		this.uidType = uidType;
		this.group_role = group_role;
		this.annType = annType;
	}

	/**
	 * Fills only identity, display data and the group flag. group_type stays -1, group_role and
	 * annType stay 0 and the group strings stay null, so a group built here carries no group
	 * details.
	 */
	public ChatUserBean(String curChatHxId, String curChatUserId,
			String curChatUserName, String curChatUserAvatar,
			int curChatUserAuthState, VIPLevel curChatUserVipLevel,
			boolean isGroup) {
		super();
		this.curChatHxId = curChatHxId;
		this.curChatUserId = curChatUserId;
		this.curChatUserName = curChatUserName;
		this.curChatUserAvatar = curChatUserAvatar;
		this.curChatUserAuthState = curChatUserAuthState;
		this.curChatUserVipLevel = curChatUserVipLevel;
		this.isGroup = isGroup;
	}
	
	/**
	 * Same as the seven-argument constructor plus group_role; group_type still stays -1.
	 */
	public ChatUserBean(String curChatHxId, String curChatUserId,
			String curChatUserName, String curChatUserAvatar,
			int curChatUserAuthState, VIPLevel curChatUserVipLevel,
			boolean isGroup, int group_role) {
		super();
		this.curChatHxId = curChatHxId;
		this.curChatUserId = curChatUserId;
		this.curChatUserName = curChatUserName;
		this.curChatUserAvatar = curChatUserAvatar;
		this.curChatUserAuthState = curChatUserAuthState;
		this.curChatUserVipLevel = curChatUserVipLevel;
		this.isGroup = isGroup;
		this.group_role = group_role;
	}

	/**
	 * 直接可以用自己服务器返回的群详细信息
	 * @param curChatHxId
	 * @param curChatUserId
	 * @param curChatUserName
	 * @param curChatUserAvatar
	 * @param curChatUserAuthState
	 * @param curChatUserVipLevel
	 * @param isGroup
	 * @param group_type
	 * @param grout_notifi_content
	 * @param isMessageNoti
	 * @param annType
	 * @param uidType
	 */
	public ChatUserBean(String curChatHxId, String curChatUserId,
			String curChatUserName, String curChatUserAvatar,
			int curChatUserAuthState, VIPLevel curChatUserVipLevel,
			boolean isGroup, int group_type, String grout_notifi_content,
			String isMessageNoti, int annType,String uidType) {
		// group_role is left 0 here; the next constructor takes it as well.
		super();
		this.curChatHxId = curChatHxId;
		this.curChatUserId = curChatUserId;
		this.curChatUserName = curChatUserName;
		this.curChatUserAvatar = curChatUserAvatar;
		this.curChatUserAuthState = curChatUserAuthState;
		this.curChatUserVipLevel = curChatUserVipLevel;
		this.isGroup = isGroup;
		this.group_type = group_type;
		this.grout_notifi_content = grout_notifi_content;
		this.isMessageNoti = isMessageNoti;
		this.annType = annType;
		this.uidType = uidType;
	}
	

	/**
	 * 直接可以用自己服务器返回的群详细信息
	 * @param curChatHxId
	 * @param curChatUserId
	 * @param curChatUserName
	 * @param curChatUserAvatar
	 * @param curChatUserAuthState
	 * @param curChatUserVipLevel
	 * @param isGroup
	 * @param group_type
	 * @param grout_notifi_content
	 * @param isMessageNoti
	 * @param annType
	 * @param uidType
	 * @param group_role
	 */
	public ChatUserBean(String curChatHxId, String curChatUserId,
			String curChatUserName, String curChatUserAvatar,
			int curChatUserAuthState, VIPLevel curChatUserVipLevel,
			boolean isGroup, int group_type, String grout_notifi_content,
			String isMessageNoti, int annType,String uidType,int group_role) {
		// Leaves only chatFrom, flowerCount, fav and flowerMsg at their defaults.
		super();
		this.curChatHxId = curChatHxId;
		this.curChatUserId = curChatUserId;
		this.curChatUserName = curChatUserName;
		this.curChatUserAvatar = curChatUserAvatar;
		this.curChatUserAuthState = curChatUserAuthState;
		this.curChatUserVipLevel = curChatUserVipLevel;
		this.isGroup = isGroup;
		this.group_type = group_type;
		this.grout_notifi_content = grout_notifi_content;
		this.isMessageNoti = isMessageNoti;
		this.annType = annType;
		this.uidType = uidType;
		this.group_role = group_role;
	}

	public int getAnnType() {
		return annType;
	}

	public void setAnnType(int annType) {
		this.annType = annType;
	}

	public int getGroup_role() {
		return group_role;
	}

	public void setGroup_role(int group_role) {
		this.group_role = group_role;
	}

	public String getUidType() {
		return uidType;
	}

	public void setUidType(String uidType) {
		this.uidType = uidType;
	}

	public String getIsMessageNoti() {
		return isMessageNoti;
	}

	public void setIsMessageNoti(String isMessageNoti) {
		this.isMessageNoti = isMessageNoti;
	}

	public String getGrout_notifi_content() {
		return grout_notifi_content;
	}

	public void setGrout_notifi_content(String grout_notifi_content) {
		this.grout_notifi_content = grout_notifi_content;
	}

	public int getGroup_type() {
		return group_type;
	}

	public void setGroup_type(int group_type) {
		this.group_type = group_type;
	}

	public String getCurChatUserId() {
		return curChatUserId;
	}

	public void setCurChatUserId(String curChatUserId) {
		this.curChatUserId = curChatUserId;
	}

	public String getCurChatUserName() {
		return curChatUserName;
	}

	public void setCurChatUserName(String curChatUserName) {
		this.curChatUserName = curChatUserName;
	}

	public String getCurChatUserAvatar() {
		return curChatUserAvatar;
	}

	public void setCurChatUserAvatar(String curChatUserAvatar) {
		this.curChatUserAvatar = curChatUserAvatar;
	}

	public int getCurChatUserAuthState() {
		return curChatUserAuthState;
	}

	public void setCurChatUserAuthState(int curChatUserAuthState) {
		this.curChatUserAuthState = curChatUserAuthState;
	}

	public VIPLevel getCurChatUserVipLevel() {
		// A never-set or null level reads as VIPLevel.NOTVIP, so callers such as isDifferent can
		// call value() on the result without a null check; the setter still stores null as given.
		return curChatUserVipLevel == null ? VIPLevel.NOTVIP : curChatUserVipLevel;
	}

	public void setCurChatUserVipLevel(VIPLevel curChatUserVipLevel) {
		this.curChatUserVipLevel = curChatUserVipLevel;
	}

	/**
	 * Holds whatever the constructor or setter passed, and 0 when neither set it.
	 */
	public int getChatFrom() {
		return chatFrom;
	}

	public void setChatFrom(int chatFrom) {
		this.chatFrom = chatFrom;
	}

	public int getFlowerCount() {
		return flowerCount;
	}

	public void setFlowerCount(int flowerCount) {
		this.flowerCount = flowerCount;
	}

	/**
	 * Compares the sender data cached on msg with bubb's current name, avatar, auth state and VIP
	 * value, and returns true as soon as one differs; for example, the same name and avatar with
	 * auth 1 against 0 gives true. It reads only its two arguments, not this bean. The VIP
	 * comparison goes through the getter, so a bean without a level compares as NOTVIP's value.
	 */
	public boolean isDifferent(ChatMsg msg, ChatUserBean bubb) {
		return !msg.getChatUserName().equals(bubb.getCurChatUserName())
				|| !msg.getChatUserAvatar().equals(bubb.getCurChatUserAvatar())
				|| msg.getChatUserAuth() != bubb.getCurChatUserAuthState()
				|| msg.getChatUserVipLevel() != bubb.getCurChatUserVipLevel().value();
	}

	public int getFav() {
		return fav;
	}

	public void setFav(int fav) {
		this.fav = fav;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public String getCurChatHxId() {
		return curChatHxId;
	}

	public void setCurChatHxId(String curChatHxId) {
		this.curChatHxId = curChatHxId;
	}

	/**
	 * The latest flower message for this chat; it is null unless the full constructor or
	 * setFlowerMsg supplied one.
	 */
	public FlowerMsg getFlowerMsg() {
		return flowerMsg;
	}

	public void setFlowerMsg(FlowerMsg flowerMsg) {
		this.flowerMsg = flowerMsg;
	}
}
