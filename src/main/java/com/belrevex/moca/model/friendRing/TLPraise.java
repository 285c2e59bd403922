package com.belrevex.moca.model.friendRing;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One praise of a dynamic. Field names follow the server's keys so Gson can fill it inside a
 * dynamic.
 */
public class TLPraise implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uid;
    @SerializedName("nickname")
    private String nickName;
    private String avatar;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
