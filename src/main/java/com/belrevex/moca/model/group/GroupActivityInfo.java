/*
 * Serializable bean describing one group activity: its ids, creator, times, place and coordinates,
 * costs, limits and contacts, plus the poster's details and the comment and praise lists shown
 * with it. Nearly all members are plain accessors. getPraisedby, addPraised and removePraised work
 * together on praiseList and match entries by uid without regard to case. Only owner is created
 * with the object, so every other object field, the lists included, starts null until it is set.
 */
package com.belrevex.moca.model.group;

import com.belrevex.moca.model.chat.Owner;
import com.belrevex.moca.model.friendRing.TLComment;
import com.belrevex.moca.model.friendRing.TLPraise;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupActivityInfo implements Serializable  {
    /**
     * Starts as a new Owner, so getOwner returns non-null unless setOwner(null) is called.
     */
    private Owner owner=new Owner();

	public Owner getOwner() {
		return owner;
	}

	public void setOwner(Owner owner) {
		this.owner = owner;
	}
    private String act;
    public String getAct() {
		return act;
	}

	public void setAct(String act) {
		this.act = act;
	}

	private GroupRole role;
    public GroupRole getRole() {
		return role;
	}

	public void setRole(GroupRole role) {
		this.role = role;
	}
    private String name;
    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	private ArrayList<String> imageList;

	public ArrayList<String> getImageList() {
		return imageList;
	}

	public void setImageList(ArrayList<String> imageList) {
		this.imageList = imageList;
	}
	/**
	 * These counts are stored on their own. Adding or removing praises through the methods below
	 * changes praiseList but leaves parise_num as it was, and comm_num is likewise not kept in
	 * step with commentList.
	 */
	private int comm_num;
	private int parise_num;
	public int getParise_num() {
		return parise_num;
	}

	public void setParise_num(int parise_num) {
		this.parise_num = parise_num;
	}

	private String groupAvatar;//活动显示图像

	public String getGroupAvatar() {
		return groupAvatar;
	}

	public void setGroupAvatar(String groupAvatar) {
		this.groupAvatar = groupAvatar;
	}

	private String groupNickName;

	public String getGroupNickName() {
		return groupNickName;
	}

	public void setGroupNickName(String groupNickName) {
		this.groupNickName = groupNickName;
	}

	private boolean isAtt;
	public boolean isAtt() {
		return isAtt;
	}

	public void setAtt(boolean isAtt) {
		this.isAtt = isAtt;
	}

	private int isNext;
	public int getIsNext() {
		return isNext;
	}

	public void setIsNext(int isNext) {
		this.isNext = isNext;
	}

	private String user_name;
	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	private String user_id;
	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	private List<TLComment> commentList;
	
	public List<TLComment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<TLComment> commentList) {
		this.commentList = commentList;
	}

	private List<TLPraise> praiseList;
	public List<TLPraise> getPraiseList() {
		return praiseList;
	}

	public void setPraiseList(List<TLPraise> praiseList) {
		this.praiseList = praiseList;
	}

	/**
	 * Times use three different types here: a Date for oprate_date, a String for createTime, and a
	 * long for beginTime, which is the type GroupActivityProfileInfo.isGroupTimeOut accepts.
	 */
	private Date oprate_date;

	public Date getOprate_date() {
		return oprate_date;
	}

	public void setOprate_date(Date oprate_date) {
		this.oprate_date = oprate_date;
	}

	public int getComm_num() {
        return comm_num;
    }

    public void setComm_num(int comm_num) {
        this.comm_num = comm_num;
    }

	/**
	 * Changing this value makes instances serialized before the change fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -7906142820478026993L;
	private String user_avatar;
	private String actID;
	private String groupID;
	private String createUid;
	private String createTime;
	private long beginTime;
	private String avatar;
	private String actName;
	private String actDesc;
	private String address;
	private String costmale;
	private String costFemale;
	private int limitType;
	private int applyNum;
	private String lat;
	private String lng;
	private ArrayList<Contact> contactList;
 
	private int auth;
	private String mapUrl;
    private boolean isApply;
	public String getUser_avatar() {
		return user_avatar;
	}

	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}

	public String getActID() {
		return actID;
	}

	public void setActID(String actID) {
		this.actID = actID;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getCreateUid() {
		return createUid;
	}

	public void setCreateUid(String createUid) {
		this.createUid = createUid;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getActName() {
		return actName;
	}

	public void setActName(String actName) {
		this.actName = actName;
	}

	public String getActDesc() {
		return actDesc;
	}

	public void setActDesc(String actDesc) {
		this.actDesc = actDesc;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCostmale() {
		return costmale;
	}

	public void setCostmale(String costmale) {
		this.costmale = costmale;
	}

	public String getCostFemale() {
		return costFemale;
	}

	public void setCostFemale(String costFemale) {
		this.costFemale = costFemale;
	}

	public int getLimitType() {
		return limitType;
	}

	public void setLimitType(int limitType) {
		this.limitType = limitType;
	}

	public int getApplyNum() {
		return applyNum;
	}

	public void setApplyNum(int applyNum) {
		this.applyNum = applyNum;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public ArrayList<Contact> getContactList() {
		return contactList;
	}

	public void setContactList(ArrayList<Contact> contactList) {
		this.contactList = contactList;
	}

	/**
	 * Covers only the creation and cost fields, and prints some of them under other labels
	 * (actName as replaceName, address as location, limitType as author). Logs therefore show no
	 * coordinates, lists or poster details.
	 */
	@Override
	public String toString() {
		return "GroupActivityInfo [act_id=" + actID + ", groupID=" + groupID
				+ ", createUid=" + createUid + ", createTime=" + createTime
				+ ", beginTime=" + beginTime + ", avatar=" + avatar
				+ ", replaceName=" + actName+ ", replaceDesc=" + actDesc
				+ ", location=" + address + ", constmale=" + costmale
				+ ", constFemale=" + costFemale + ", author=" + limitType
				+ ", applyNum=" + applyNum +"]";
	}

	public int getAuth() {
		return auth;
	}

	public void setAuth(int auth) {
		this.auth = auth;
	}

	public String getMapUrl() {
		return mapUrl;
	}

	public void setMapUrl(String mapUrl) {
		this.mapUrl = mapUrl;
	}

	public int getActStatus() {
		return actStatus;
	}

	public void setActStatus(int actStatus) {
		this.actStatus = actStatus;
	}

	private int actStatus;

	public boolean isApply() {
		return isApply;
	}

	public void setApply(boolean isApply) {
		this.isApply = isApply;
	}

	/**
	 * Scans praiseList for an entry whose uid equals uid, ignoring case; a null list yields false.
	 * For example, with entries "a1" and "B2", getPraisedby("b2") returns true. Each entry's
	 * getUid() result is dereferenced, so every entry needs a non-null uid.
	 */
	public  boolean getPraisedby(String uid) {
		if(praiseList!=null) {
			for (TLPraise p : praiseList) {
				if (p.getUid().equalsIgnoreCase(uid)) {
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Appends a new TLPraise without checking for an existing one. Two calls for the same uid
	 * leave two entries, and removePraised then takes out only one of them. praiseList must be set
	 * beforehand because it is not null-checked here.
	 */
	public boolean addPraised(String uid,String avatar) {
		TLPraise p=new TLPraise();
		p.setUid(uid);
		p.setAvatar(avatar);
		praiseList.add(p);
		return false;
	}
	/**
	 * Removes the first entry whose uid matches (ignoring case) and returns true, or returns false
	 * if none matches. Returning right after remove means the for-each iterator is never advanced
	 * over the changed list. Like addPraised, it requires praiseList to be non-null.
	 */
	public boolean removePraised(String uid) {
		for(TLPraise p:praiseList) {
			if(p.getUid().equalsIgnoreCase(uid)) {
				praiseList.remove(p);
				return true;
			}
		}
		return false;
	}
	
}
