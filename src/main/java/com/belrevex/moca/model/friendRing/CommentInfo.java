/*
 * Holds one comment record: its author, the target user, its content, the dynamic it belongs to,
 * and the author's auth and VIP level. Some values have two accessor names over a single field.
 * Two time fields are kept apart: createTime is a Date and create_time is a string. isSendFlower
 * derives its flag from num.
 */
package com.belrevex.moca.model.friendRing;

import com.belrevex.moca.model.AUTH;
import com.belrevex.moca.model.VIPLevel;

import java.util.Date;

public class CommentInfo {
	private String uid;// 评论人id

	private String nickname;
	private String avatar;
	private String content;
	/**
	 * createTime and create_time are separate fields, so setting one leaves the other unchanged.
	 */
	private Date createTime;
	private String toUid;// 要评论人id
	private int num;
	private String fileName;
	private String file_name;
	private String dContent;
	private String did;
	private int is_auth;
	private String did_uid;
	private int cid;
	private String level;
	private int target_type;
	private int oper_type;
	private String create_time;
	private AUTH mAuth;
	private VIPLevel mVipLevel;

	public int getOper_type() {
		return oper_type;
	}

	public void setOper_type(int oper_type) {
		this.oper_type = oper_type;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public int getIs_auth() {
		return is_auth;
	}

	public void setIs_auth(int is_auth) {
		this.is_auth = is_auth;
	}

	public String getDid_uid() {
		return did_uid;
	}

	public void setDid_uid(String did_uid) {
		this.did_uid = did_uid;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public int getTarget_type() {
		return target_type;
	}

	public void setTarget_type(int target_type) {
		this.target_type = target_type;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	/**
	 * These accessor names drop the m prefix of mAuth and mVipLevel.
	 */
	public AUTH getAuth() {
		return mAuth;
	}

	public void setAuth(AUTH mAuth) {
		this.mAuth = mAuth;
	}

	public VIPLevel getVipLevel() {
		return mVipLevel;
	}

	public void setVipLevel(VIPLevel mVipLevel) {
		this.mVipLevel = mVipLevel;
	}

	/**
	 * True only when num is positive: a num of 3 gives true, while 0 or any negative count gives
	 * false.
	 */
	public boolean isSendFlower() {
		return num > 0;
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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getToUid() {
		return toUid;
	}

	public void setToUid(String toUid) {
		this.toUid = toUid;
	}

	/**
	 * Reads file_name, the same field that getFile_name reads, so setFileName and setFile_name
	 * overwrite each other.
	 */
	public String getFileName() {
		return file_name;
	}

	public void setFileName(String file_name) {
		this.file_name = file_name;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	/**
	 * Alias of getDid over the same did field; setDynamicId and setDid overwrite each other.
	 */
	public String getDynamicId() {
		return did;
	}

	public void setDynamicId(String did) {
		this.did = did;
	}

	public String getdContent() {
		return dContent;
	}

	public void setdContent(String dContent) {
		this.dContent = dContent;
	}

}
