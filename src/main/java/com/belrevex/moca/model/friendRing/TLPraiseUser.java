/*
 * Holds one entry of a praise list exactly as the server sends it, so Gson can fill it field by
 * field. Every value stays in its raw form: ids, dates and follow flags as text, and sex, level
 * and auth state as ints. Nothing is converted or checked, so callers interpret each value
 * themselves.
 */
package com.belrevex.moca.model.friendRing;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One user in a praise list (PraiseUserList, read by Gson), names as sent by the server.
 */
public class TLPraiseUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String uid;
    private String avatar;
    /**
     * Only this field is renamed from its JSON key. The other field names must stay equal to the
     * server's keys, or Gson leaves them null or 0.
     */
    @SerializedName("nickname")
    private String nickName;
    private String birthday;
    private int sex;
    private int level;
    /**
     * This is the raw auth value as an int. Unlike TLComment, no AUTH conversion is offered here,
     * so callers map it themselves.
     */
    private int is_auth;
    /**
     * fav and each_fav are kept as the server's text. Nothing here turns them into booleans, so
     * compare them as strings.
     */
    private String fav;
    private String each_fav;
    private String last_dynamic;
    /**
     * The creation time stays the text sent by the server. Unlike TLComment, there is no Date
     * parsing or fallback here.
     */
    private String create_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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

    public String getFav() {
        return fav;
    }

    public void setFav(String fav) {
        this.fav = fav;
    }

    public String getEach_fav() {
        return each_fav;
    }

    public void setEach_fav(String each_fav) {
        this.each_fav = each_fav;
    }

    public String getLast_dynamic() {
        return last_dynamic;
    }

    public void setLast_dynamic(String last_dynamic) {
        this.last_dynamic = last_dynamic;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
