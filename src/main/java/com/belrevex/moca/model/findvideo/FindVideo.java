/*
 * Carries one grid entry: the poster's uid and avatar, the text, did, time, a count, a focus flag,
 * and the addresses of the video and its cover image. The fields are plain, with getters and
 * setters, and the class is serializable with a fixed serialVersionUID.
 */
package com.belrevex.moca.model.findvideo;

import java.io.Serializable;

/**
 * A video post in the find-video grid. The video id is the dynamic id (did).
 */
public class FindVideo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uid;
    private int count;
    private String avatar;
    private String content;
    private String did;
    private String time;
    private int focus;
    private String video;
    private String videoImage;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDid() {
        return did;
    }

    /**
     * Alias of getDid, since both read did, so setDid is the only way to change the id that either
     * one returns.
     */
    public String getVideoId() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    /**
     * time is kept as the text received; the class does no date parsing or formatting.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getFocus() {
        return focus;
    }

    public void setFocus(int focus) {
        this.focus = focus;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideoImage() {
        return videoImage;
    }

    public void setVideoImage(String videoImage) {
        this.videoImage = videoImage;
    }
}
