/*
 * Describes one user in the nearby list as the server sends it, filled by Gson. Only the nickname
 * key is renamed. Birthday, distance and introduce stay text, and sex, level and is_auth stay raw
 * ints. Nothing here computes ages or parses distances.
 */
package com.belrevex.moca.model.nearby;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user in the nearby list (NearbyUserList, read by Gson), names as sent by the server.
 */
public class NearbyUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uid;
    /**
     * Gson reads the server's nickname key into nick.
     */
    @SerializedName("nickname")
    private String nick;
    private String avatar;
    /**
     * The birthday is kept as text. No age is derived here.
     */
    private String birthday;
    private int sex;
    private int level;
    /**
     * The auth state is an int here, while FansBoard keeps it as text.
     */
    private int is_auth;
    /**
     * The distance stays the server's text, not a number.
     */
    private String distance;
    private String introduce;
    /** number of running activities, see NearbyGroup.haveActivity */
    private int activity;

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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIs_auth() {
        return is_auth;
    }

    public void setIs_auth(int is_auth) {
        this.is_auth = is_auth;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    /**
     * The raw count is returned. It answers whether activities are running only after the caller
     * tests it.
     */
    public int getActivity() {
        return activity;
    }

    public void setActivity(int activity) {
        this.activity = activity;
    }
}
