/*
 * Describes a group or activity owner by id, avatar, nickname, authentication flag, level and
 * follow flag, held in plain fields with getters and setters and serializable with a fixed
 * serialVersionUID.
 */
package com.belrevex.moca.model.chat;

import java.io.Serializable;

/**
 * Owner (creator) of a group or group activity, as sent with group activity data.
 */
public class Owner implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uid;
    private String avatar;
    private String nickname;
    private int is_auth;
    private int level;
    /** 1 when the current user follows the owner */
    private int fav;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    /**
     * is_auth is a plain int with no boolean helper in this class, so callers have to compare it
     * themselves.
     */
    public int getIs_auth() {
        return is_auth;
    }

    public void setIs_auth(int is_auth) {
        this.is_auth = is_auth;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * fav is returned exactly as stored; values other than 1 are not mapped to anything here.
     */
    public int getFav() {
        return fav;
    }

    public void setFav(int fav) {
        this.fav = fav;
    }
}
