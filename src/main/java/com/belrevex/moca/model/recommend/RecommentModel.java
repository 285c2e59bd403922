/*
 * Carries one recommended user's profile as plain strings plus an album list, and is Serializable
 * so Java serialization can carry it whole.
 */
package com.belrevex.moca.model.recommend;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A recommended user (photo wall and recommendation cards). Field names are the server's keys,
 * so Gson fills it as well.
 */
public class RecommentModel implements Serializable {
    /**
     * A fixed version number, so serialized copies still read after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    private String uid;
    private String nick;
    private String introduce;
    private String birthday;
    private String avatar;
    private String hxId;
    private String videoId;
    private String video;
    /**
     * Decimal text whose bits BinaryUtils reads: 1 for male, 2 for VIP, 4 for a verified video.
     */
    private String flags;
    private String city;
    /**
     * Latitude and longitude are kept as text, as the server sends them, and are not parsed here.
     */
    private String lat;
    private String lng;
    private String time;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getHxId() {
        return hxId;
    }

    public void setHxId(String hxId) {
        this.hxId = hxId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getFlags() {
        return flags;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Declared as ArrayList, which is Serializable, where a plain List field would not have to be.
     */
    private ArrayList<String> album;

    public ArrayList<String> getAlbum() {
        return album;
    }

    public void setAlbum(List<String> album) {
        // Copies the given list, so later changes to the caller's list do not reach this model;
        // null stays null. getAlbum returns the stored list itself, not a copy.
        this.album = album == null ? null : new ArrayList<String>(album);
    }
}
