/*
 * Holds one exchange record: the user (uid, nickName, avatar), an amount as a double, a time as a
 * String and an int type. Getters and setters store values unchecked, and two setters write
 * nickName, so code using either spelling sets the same field.
 */
package com.belrevex.moca.model.user;

public class UserExchange {
	
	private String id;
	private String uid;
	private String nickName;
	/**
	 * A double keeps fractional amounts, and toString prints it in Java's double form, such as
	 * 12.0 for 12.
	 */
	private double  countNum;
	private String  avatar;
	private String  time;
	private int  type;
	
	@Override
	public String toString() {
		return "UserExchange [id=" + id + ", uid=" + uid + ", nickName=" + nickName + ", countNum=" + countNum
				+ ", avatar=" + avatar + ", time=" + time + ", type=" + type + "]";
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getNickName() {
		return nickName;
	}
	/** Same as setNickName. */
	public void setNickname(String nickname) {
		this.nickName = nickname;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public double getCountNum() {
		return countNum;
	}
	public void setCountNum(double countNum) {
		this.countNum = countNum;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

}
