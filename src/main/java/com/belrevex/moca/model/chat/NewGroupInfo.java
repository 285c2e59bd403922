package com.belrevex.moca.model.chat;

/**
 * The group an announcement message belongs to ("group_info" of the pushed JSON, read by Gson).
 */
public class NewGroupInfo {
    private String id;
    private String avatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
