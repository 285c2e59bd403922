/*
 * One conversation-list entry, tied to an owner user and a chat partner or group. It carries the
 * latest message and time, the unread and notice counts, flower and credit state, lock and top
 * state, and group notice details. Gson annotations map the JSON keys "uid" and "name" onto
 * chatUserId and nickName. The other fields map by their own names, which is why several use
 * underscores.
 */
package com.belrevex.moca.model.chat;

import android.support.annotation.StringDef;

import com.google.gson.annotations.SerializedName;
import com.belrevex.moca.view.chatedit.FlowerSendViewDimBg;

import java.util.Date;

public class ChatHistory {
	/**
	 * Row id, read and written only through getId and setId.
	 */
	private int id;
	private String _uid;//用户id
	/**
	 * JSON "uid" fills the chat partner's id, not _uid. So getUid returns the owner id given to
	 * setUid, not the parsed "uid".
	 */
	@SerializedName("uid")
	private String chatUserId;//聊天对象id
	/**
	 * JSON "name" fills nickName.
	 */
	@SerializedName("name")
	private String nickName;//聊天对象昵称
	private String avatar;//聊天对象头像
	private String latestMessage;//最新消息
	private Date latestTime;//最新时间
	private int unreadMsgCount;//未读消息数量
	private int vipLevel;//vip等级
	/**
	 * Written by both setGroup and setIsGroup, which have the same effect.
	 */
	private boolean isGroup;
	private String hxId;
	/**
	 * These are the values meant for flowerExchanged. setFlowerExchanged accepts any int, so
	 * nothing here holds it to them.
	 */
	public static int FLOWER_NO_EXCHANGED = 0;
	public static int FLOWER_EXCHANGED = 1;
	private int creditsUnclaimed;//未领取的学分
	private int flowerExchanged;//用户是否已兑换过花
	private String flowerCostIds;//赠花Id
	private int authState;  //认证状态
	/**
	 * A String kept apart from latestTime; setting one does not update the other.
	 */
	private String date;//消息时间
	private String level;
	private String content;
	/**
	 * announcement, group_info and act_recommend start as new empty objects. Their getters return
	 * non-null until a setter passes null.
	 */
	private NewAnnouncement announcement = new NewAnnouncement();
	private int is_Lock;
	//群公告字段
    private String key;
    private boolean is_notice;
    private String annType;
    private NewGroupInfo group_info = new NewGroupInfo();
    private int authStatus;
    /**
     * Plain int, 0 until set.
     */
    private int type;
    private String new_message_state;
    private int noti_count;

    private String isMessageNoti;


    private String message_top_state;

    /**
     * Uses the enum from FlowerSendViewDimBg and stays null until set.
     */
    private FlowerSendViewDimBg.FlowerType flower_type;
    
	private NewActGroupRecommend act_recommend = new NewActGroupRecommend();
	
	public FlowerSendViewDimBg.FlowerType getFlower_type() {
		return flower_type;
	}

	public void setFlower_type(FlowerSendViewDimBg.FlowerType flower_type) {
		this.flower_type = flower_type;
	}
    

    /**
     * Plain int, 0 until set.
     */
    public int getIs_Lock() {
		return is_Lock;
	}

	public void setIs_Lock(int is_Lock) {
		this.is_Lock = is_Lock;
	}
	public NewActGroupRecommend getAct_recommend() {
			return act_recommend;
		}

		public void setAct_recommend(NewActGroupRecommend act_recommend) {
		this.act_recommend = act_recommend;
	} 
    /**
     * 提醒数量
     */
    public int getNoti_count() {
        return noti_count;
    }

    public void setNoti_count(int noti_count) {
        this.noti_count = noti_count;
    }

    public String getIsMessageNoti() {
        return isMessageNoti;
    }

    public void setIsMessageNoti(String isMessageNoti) {
        this.isMessageNoti = isMessageNoti;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getAnnType() {
        return annType;
    }

    public void setAnnType(String annType) {
        this.annType = annType;
    }

    public int getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(int authStatus) {
        this.authStatus = authStatus;
    }

    public NewGroupInfo getGroup_info() {
        return group_info;
    }

    public void setGroup_info(NewGroupInfo group_info) {
        this.group_info = group_info;
    }

    public String getNew_message_state() {
        return new_message_state;
    }

    public void setNew_message_state(String new_message_state) {
        this.new_message_state = new_message_state;
    }

    /**
     * Lets Android lint check that callers pass only "top" or "no_top". At run time any string is
     * accepted, and the field is null until set.
     */
    @StringDef({"top", "no_top"})
    public @interface MessagetTopStart {
    }


    @MessagetTopStart
    public String getMessage_top_state() {
        return message_top_state;
    }

    public void setMessage_top_state(@MessagetTopStart String message_top_state) {
        this.message_top_state = message_top_state;
    }

    /**
     * The accessor name differs from the field name, announcement, which is the name Gson maps by.
     */
    public NewAnnouncement getNewAnnouncement() {
        return announcement;
    }

    public void setNewAnnouncement(NewAnnouncement announcement) {
        this.announcement = announcement;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Getter for the boolean is_notice, named after the field itself.
     */
    public boolean is_notice() {
        return is_notice;
    }

    public void setIs_notice(boolean is_notice) {
        this.is_notice = is_notice;
    }


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Returns _uid, the owner, not chatUserId.
	 */
	public String getUid() {
		return _uid;
	}

	public void setUid(String _uid) {
		this._uid = _uid;
	}

	public String getChatUserId() {
		return chatUserId;
	}

	public void setChatUserId(String chatUserId) {
		this.chatUserId = chatUserId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getLatestMessage() {
		return latestMessage;
	}

	public void setLatestMessage(String latestMessage) {
		this.latestMessage = latestMessage;
	}

	public Date getLatestTime() {
		return latestTime;
	}

	public void setLatestTime(Date latestTime) {
		this.latestTime = latestTime;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
	

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public int getCreditsUnclaimed() {
		return creditsUnclaimed;
	}

	public void setCreditsUnclaimed(int creditsUnclaimed) {
		this.creditsUnclaimed = creditsUnclaimed;
	}

	public int getFlowerExchanged() {
		return flowerExchanged;
	}

	public void setFlowerExchanged(int flowerExchanged) {
		this.flowerExchanged = flowerExchanged;
	}

	public String getFlowerCostIds() {
		return flowerCostIds;
	}

	public void setFlowerCostIds(String flowerCostIds) {
		this.flowerCostIds = flowerCostIds;
	}
	
	public int getAuthState() {
		return authState;
	}

	public void setAuthState(int authState) {
		this.authState = authState;
	}

	
	public boolean isGroup() {
		return isGroup;
	}

	/**
	 * Same effect as setIsGroup.
	 */
	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	
	public String getHxId() {
		return hxId;
	}

	public void setHxId(String hxId) {
		this.hxId = hxId;
	}
    
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Same effect as setGroup.
     */
    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

	
}
