/*
 * Records one activity-live photo as a Serializable object. It holds the photo's id, shoot date,
 * file URL and text content; the poster's nickname, uid and avatar; two int values, eachFav and
 * focus; and a boolean praise flag. No field is validated and nothing is computed, so every value
 * is exactly what was last set.
 */
package com.belrevex.moca.model.groupactivity;

import java.io.Serializable;

/**
 * 活动实况照片
 */
public class ActivityLivePic implements Serializable{
	private static final long serialVersionUID = 1L;

	private String pic_id;
	
	private String shoot_date;
	
	private String file_url;
	
	private String content;
	
	private String nickname;
	
	private String create_uid;
	
	private String avatar;
	
	private int eachFav;
	
	private int focus;
	
	/**
	 * The field is named isPraise, but its accessors are isPraise() and setPraise(). Bean-style
	 * tools therefore see the property as praise, not isPraise.
	 */
	private boolean isPraise;

	public boolean isPraise() {
		return isPraise;
	}

	public void setPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}

	public int getFocus() {
		return focus;
	}

	public void setFocus(int focus) {
		this.focus = focus;
	}

	public int getEachFav() {
		return eachFav;
	}

	public void setEachFav(int eachFav) {
		this.eachFav = eachFav;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCreate_uid() {
		return create_uid;
	}

	public void setCreate_uid(String create_uid) {
		this.create_uid = create_uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFile_url() {
		return file_url;
	}

	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}

	public String getShoot_date() {
		return shoot_date;
	}

	public void setShoot_date(String shoot_date) {
		this.shoot_date = shoot_date;
	}

	public String getPic_id() {
		return pic_id;
	}

	public void setPic_id(String pic_id) {
		this.pic_id = pic_id;
	}
}
