/*
 * Holds one board post's poster details (uid, nickname, avatar, sex, birthday, location, auth
 * flag, VIP level, flower flag), plus three optional colours, each with its own on/off flag.
 * getColorValue picks the row colour from these, and isColor checks each of the poster's colours
 * before it is returned. When none applies, getColorValue falls back to the static palette using
 * the row index the caller passes in.
 */
package com.belrevex.moca.model.friendRing;

import java.io.Serializable;

/**
 * One post on the "gangging" (meet-up) board. Each row is drawn on a background colour: the
 * poster's own colour when one is set, otherwise one from the palette.
 */
public class GangGingInfoNew implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String uid;
    private String location;
    private int sex;
    private String sendTime;
    private String nickname;
    private String avatar;
    /**
     * isAuth, hasFlower, vipLevel and type are int flags that read 0 until set.
     */
    private int isAuth;
    private String birthDay;
    /**
     * A colour string is used by getColorValue only when its flag is 1 and it passes isColor; an
     * unflagged or malformed colour is ignored rather than rejected when it is set.
     */
    private String colorAll;
    private String colorGirl;
    private String colorBoy;
    /** 1 when colorAll applies */
    private int colorA;
    /** 1 when colorGirl applies */
    private int colorG;
    /** 1 when colorBoy applies */
    private int colorB;
    private int hasFlower;
    private int vipLevel;
    /** 1 for a new user */
    private int type;

    public String getId() {
        return id;
    }

    /**
     * Alias of getId; both return the post id.
     */
    public String getGangId() {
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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getIsAuth() {
        return isAuth;
    }

    public void setIsAuth(int isAuth) {
        this.isAuth = isAuth;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getColorAll() {
        return colorAll;
    }

    public void setColorAll(String colorAll) {
        this.colorAll = colorAll;
    }

    public String getColorGirl() {
        return colorGirl;
    }

    public void setColorGirl(String colorGirl) {
        this.colorGirl = colorGirl;
    }

    public String getColorBoy() {
        return colorBoy;
    }

    public void setColorBoy(String colorBoy) {
        this.colorBoy = colorBoy;
    }

    public int getColorA() {
        return colorA;
    }

    public void setColorA(int colorA) {
        this.colorA = colorA;
    }

    public int getColorG() {
        return colorG;
    }

    public void setColorG(int colorG) {
        this.colorG = colorG;
    }

    public int getColorB() {
        return colorB;
    }

    public void setColorB(int colorB) {
        this.colorB = colorB;
    }

    public int getHasFlower() {
        return hasFlower;
    }

    public void setHasFlower(int hasFlower) {
        this.hasFlower = hasFlower;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Palette for rows without a colour of their own. */
    public static final String[] colors = { "#F06292", "#BA68C8", "#7986CB", "#4FC3F7",
            "#4DB6AC", "#AED581", "#FFB74D", "#A1887F" };

    /**
     * The row's background colour: the poster's colour for everybody, then the one for the
     * poster's sex, else the palette entry at index (wrapped round).
     */
    public String getColorValue(int index) {
        // The colour for everybody wins over the per-sex ones: with colorA 1 and colorAll
        // "#FF0000", the result is "#FF0000" whatever the sex.
        if (colorA == 1 && isColor(colorAll)) {
            return colorAll;
        }
        // sex 1 selects the boy colour; every other sex value, 0 included, falls through to the
        // girl check below.
        if (sex == 1 && colorB == 1 && isColor(colorBoy)) {
            return colorBoy;
        }
        if (sex != 1 && colorG == 1 && isColor(colorGirl)) {
            return colorGirl;
        }
        // The double modulo keeps the index in range even when it is negative: with 8 entries,
        // index 10 gives 2, and index -3 gives ((-3 % 8) + 8) % 8 = 5.
        int n = colors.length;
        return colors[((index % n) + n) % n];
    }

    private static boolean isColor(String value) {
        // Accepts only a # followed by exactly 6 or 8 hex digits, so null, "red" or "#FFF" fall
        // through to the next rule or to the palette.
        return value != null && value.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
    }
}
