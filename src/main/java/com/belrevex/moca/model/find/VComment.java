/*
 * Holds one video comment: who wrote it (uid, nickname, avatar, level, is_auth), who it answers
 * (to_uid, to_nickname), the video's did, the text, a gift id and gift status, the flower count, a
 * colour and the creation time. Every field is read and written through a plain getter and setter,
 * and the class is serializable with a fixed serialVersionUID.
 */
package com.belrevex.moca.model.find;

import java.io.Serializable;

/**
 * One comment on a video, names as sent by the server.
 */
public class VComment implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * giftid, giftstatus, num, level and color are ints that read 0 until set, so an unset gift id
     * cannot be told apart from a 0 that was sent.
     */
    private int giftid;
    private String uid;
    private String to_uid;
    private int giftstatus;
    private int is_auth;
    private String nickname;
    private String did;
    private String to_nickname;
    private String avatar;
    private String content;
    private int id;
    /** flowers given with the comment, 0 for a text comment */
    private int num;
    private int level;
    private int color;
    /**
     * create_time is kept as the text received rather than as a Date, so sorting or formatting it
     * is left to the caller.
     */
    private String create_time;

    public int getGiftid() {
        return giftid;
    }

    public void setGiftid(int giftid) {
        this.giftid = giftid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * to_uid and to_nickname are set independently; nothing here checks that both are present or
     * that they describe the same user.
     */
    public String getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }

    public int getGiftstatus() {
        return giftstatus;
    }

    public void setGiftstatus(int giftstatus) {
        this.giftstatus = giftstatus;
    }

    public int getIs_auth() {
        return is_auth;
    }

    public void setIs_auth(int is_auth) {
        this.is_auth = is_auth;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getTo_nickname() {
        return to_nickname;
    }

    public void setTo_nickname(String to_nickname) {
        this.to_nickname = to_nickname;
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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
