package com.belrevex.moca.model.chat;

/**
 * A pushed announcement ("announcement" of the pushed JSON, read by Gson). type 2 is a group
 * system announcement, which is also stored as a chat message.
 */
public class NewAnnouncement {
    private int type;
    private String content;
    /** Starts non-null, like ChatHistory's nested objects, so callers can chain getters. */
    private NewGroupInfo group_info = new NewGroupInfo();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public NewGroupInfo getGroup_info() {
        return group_info;
    }

    public void setGroup_info(NewGroupInfo group_info) {
        this.group_info = group_info;
    }
}
