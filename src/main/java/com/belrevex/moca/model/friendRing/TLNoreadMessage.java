/*
 * Holds an unread-notice summary for a timeline header: the number of unread notices plus the uid
 * and avatar of one sender. It is plain fields with getters and setters and has no logic of its
 * own.
 */
package com.belrevex.moca.model.friendRing;

import java.io.Serializable;

/**
 * Unread-notice summary in a timeline header: count and the latest sender.
 */
public class TLNoreadMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The unread count. It is 0 until set, and nothing here keeps it in step with uid or avatar.
     */
    private int num;
    private String uid;
    private String avatar;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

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
}
