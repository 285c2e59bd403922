/*
 * Describes one group in the nearby and search lists as the server sends it, filled by Gson. Only
 * the nickname key is renamed. Every other field must keep its key's name. The member counts and
 * distance are stored as they arrive, without checks. A static helper turns the running-activity
 * count into a yes/no answer for the list rows.
 */
package com.belrevex.moca.model.nearby;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A group in the nearby and search lists (NearbyGroupList, read by Gson), names as sent by the
 * server.
 */
public class NearbyGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private String create_uid;
    private String group_id;
    private String avatar;
    /**
     * Gson reads the server's nickname key into nick.
     */
    @SerializedName("nickname")
    private String nick;
    private String introduce;
    private String create_time;
    /**
     * num, total_num and max_num are three separate counts from the server. No relation between
     * them, such as num ≤ max_num, is enforced here.
     */
    private int num;
    private int total_num;
    private int max_num;
    /**
     * The distance is text as sent, possibly with a unit. It is not a number to compute with.
     */
    private String distance;
    /** number of running activities */
    private int activity;

    public String getCreate_uid() {
        return create_uid;
    }

    public void setCreate_uid(String create_uid) {
        this.create_uid = create_uid;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getTotal_num() {
        return total_num;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    public int getMax_num() {
        return max_num;
    }

    public void setMax_num(int max_num) {
        this.max_num = max_num;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getActivity() {
        return activity;
    }

    public void setActivity(int activity) {
        this.activity = activity;
    }

    /**
     * True when the activity count shows at least one running activity.
     */
    public static boolean haveActivity(int activity) {
        // The method is static and takes the count rather than reading the field, so pass
        // getActivity(). For example, 3 gives true, while 0 or any negative value gives false.
        return activity > 0;
    }
}
