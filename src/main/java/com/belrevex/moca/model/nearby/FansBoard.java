/*
 * Holds one avatar shown on a user's fans board: the fan's uid, the avatar and the auth state.
 */
package com.belrevex.moca.model.nearby;

import java.io.Serializable;

/**
 * One avatar on a user's fans board.
 */
public class FansBoard implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uid;
    private String avatar;
    /**
     * The auth state is text here, unlike the int is_auth in NearbyUser, so compare it as a
     * string.
     */
    private String is_auth;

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

    public String getIs_auth() {
        return is_auth;
    }

    public void setIs_auth(String is_auth) {
        this.is_auth = is_auth;
    }
}
