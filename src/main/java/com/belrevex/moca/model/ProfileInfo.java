package com.belrevex.moca.model;

/**
 * Plain profile holder filled through setters; unset strings stay null and unset numbers stay 0.
 */
public class ProfileInfo {
	private String name;  // 昵称
	private String avatar; // 头像
	private int level;  // 等级
	private String city; // 城市
	private String province; // 省份
	private String signature; // 签名
	/**
	 * rank is an int, so an unset rank and a rank of 0 look the same.
	 */
	private int rank; // 排名
	/**
	 * birthday is kept as a String; nothing here parses or checks its format.
	 */
	private String birthday; // 生日
	private String hometown;  // hometown
	/**
	 * credits defaults to 0 and remark to null until set.
	 */
	private int credits;
	private String remark;
	
	public ProfileInfo() {
		
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getHometown() {
		return hometown;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	public int getCredits() {
		return credits;
	}

	public void setCredits(int credits) {
		this.credits = credits;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
}
