/*
 * Plain Serializable holder for one bound account: uid, avatar, nickname, three counts and a key,
 * set and read only through its accessors, with no checks.
 */
package com.belrevex.moca.model.user;

import java.io.Serializable;

/**
 * One account that a phone number is bound to, offered when binding.
 */
public class AccountInfo implements Serializable {
    /**
     * A fixed version number, so serialized copies still read after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    private String uid;
    private String avatar;
    private String nickname;
    private int dynamic;
    private int fans;
    private int focus;
    private String key;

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

    public int getDynamic() {
        return dynamic;
    }

    public void setDynamic(int dynamic) {
        this.dynamic = dynamic;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public int getFocus() {
        return focus;
    }

    public void setFocus(int focus) {
        this.focus = focus;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
