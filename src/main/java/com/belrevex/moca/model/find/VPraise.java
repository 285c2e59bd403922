/*
 * Holds the avatar, nickname and uid of a user who praised a video, as three String fields with
 * plain getters and setters; each stays null until set.
 */
package com.belrevex.moca.model.find;

import java.io.Serializable;

/**
 * One user who praised a video.
 */
public class VPraise implements Serializable {
    private static final long serialVersionUID = 1L;

    private String avatar;
    private String nickname;
    private String uid;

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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
