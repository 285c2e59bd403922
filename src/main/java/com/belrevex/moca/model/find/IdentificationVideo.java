/*
 * Holds one identification video entry: its id, the poster's uid, avatar and nickname, the text
 * and the comment count. All of these are Strings with plain accessors, and the class is
 * serializable with a fixed serialVersionUID.
 */
package com.belrevex.moca.model.find;

import java.io.Serializable;

/**
 * A user's identification video in the find list.
 */
public class IdentificationVideo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String video_id;
    private String avatar;
    private String nickName;
    private String commentNum;
    private String uid;
    private String content;

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * commentNum is a String, not a number, so a caller that needs arithmetic must parse it and
     * handle text that is not a number.
     */
    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
