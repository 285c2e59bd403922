package com.belrevex.moca.model;

/**
 * A recent visitor of a profile, filled through setters; unset strings stay null and unset
 * numbers stay 0.
 */
public class ProfileInfo {
	private String uid;
	private String nickname;
	private int sex;
	private String birthday;
	private String avatar;
	private String lastDynamic;
	/**
	 * isAuth is an int, so an unset value and 0 look the same.
	 */
	private int isAuth;
	/**
	 * distance is kept as a String; nothing here parses or checks its format.
	 */
	private String distance;
	private String visitTime;
	/**
	 * level defaults to 0 and remark to null until set.
	 */
	private int level;
	private String remark;
	
	public ProfileInfo() {
		
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getLastDynamic() {
		return lastDynamic;
	}

	public void setLastDynamic(String lastDynamic) {
		this.lastDynamic = lastDynamic;
	}

	public int getIsAuth() {
		return isAuth;
	}

	public void setIsAuth(int isAuth) {
		this.isAuth = isAuth;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(String visitTime) {
		this.visitTime = visitTime;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
}
