package com.belrevex.moca.model.chat;

import java.io.Serializable;
import java.util.Date;

/**
 * One greeting ("say hi") or video-auth invitation between two users, as listed in the send box
 * and the inbox. type 1 is an invitation to video authentication, any other value a greeting.
 */
public class ChatSayHiBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uid;
    private String hxId;
    private String to_uid;
    private int is_read;
    private Date create_time;
    private int sex;
    private String avatar;
    private String nickname;
    private int is_auth;
    /** VIP level code, see VIPLevel.valueOf */
    private int is_vip;
    private int type;
    /** local row id of the send-box entry */
    private int msgId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getHxId() {
        return hxId;
    }

    public void setHxId(String hxId) {
        this.hxId = hxId;
    }

    public String getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getIs_auth() {
        return is_auth;
    }

    public void setIs_auth(int is_auth) {
        this.is_auth = is_auth;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    /**
     * True when the peer passed video authentication (is_auth 1).
     */
    public boolean isAuth() {
        return is_auth == 1;
    }
}
