/*
 * Keeps an author's id, birthday, sex, level, authentication flag, avatar, nickname and city in
 * plain fields with getters and setters; it is serializable with a fixed serialVersionUID.
 */
package com.belrevex.moca.model.find;

import java.io.Serializable;

/**
 * Author block ("user_info") of a dynamic or video. Field names are the server's keys, so Gson
 * fills it too.
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uid;
    private String birthday;
    private int sex;
    private int level;
    private int is_auth;
    private String avatar;
    private String nickname;
    private String city;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * birthday is kept as the text received and is not parsed as a date here, so any age has to be
     * worked out by the caller.
     */
    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * sex, level and is_auth are ints that default to 0 until set, so an unset field reads the
     * same as a 0 that was sent.
     */
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIs_auth() {
        return is_auth;
    }

    public void setIs_auth(int is_auth) {
        this.is_auth = is_auth;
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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
