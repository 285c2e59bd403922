package com.belrevex.moca.model.recommend;

/**
 * One user's liked and disliked uids (JSON lists) kept locally until they are sent. The setters
 * accept any value, including null, without checks.
 */
public class RecommendItem {
    private String uid;
    private String likes;
    private String dislikes;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getDislikes() {
        return dislikes;
    }

    public void setDislikes(String dislikes) {
        this.dislikes = dislikes;
    }
}
