/*
 * Models a group for the group screens, notices and profile pages. SerializedName maps several
 * server keys onto camel-case fields, so Gson can fill it directly. The other fields must keep the
 * server's key names. Most values are stored unconverted: coordinates and times as text, and role,
 * check and favStatus as ints. The only logic is a static role check that decides who may manage
 * an activity's live photos. Following is held twice, in atten and in favStatus. Neither setter
 * updates the other, so code that changes one must set both if both are read.
 */
package com.belrevex.moca.model.group;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A group as the group screens, notices and profile pages show it. Field names map to the
 * server's keys, so Gson can fill it as well (the "group" object of a dynamic).
 */
public class GroupInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The JSON key is group_id. Renaming the Java field is harmless, but changing the annotation
     * breaks parsing.
     */
    @SerializedName("group_id")
    private String groupID;
    /**
     * The JSON key is hx_id. It is kept apart from groupID, and the two are separate ids.
     */
    @SerializedName("hx_id")
    private String hxID;
    private String avatar;
    private String nickname;
    private String introduce;
    /**
     * lat and lng are strings as sent by the server. Parse them before any distance math.
     */
    private String lat;
    private String lng;
    private String address;
    /**
     * The owner is text. Nothing here links it to role.
     */
    private String owner;
    /** member limit */
    private int number;
    /** join rule: 0 ask for a reason, 1 join directly, 2 closed */
    private int check;
    /** the group passed review (status 1) */
    private boolean passedStatus;
    /**
     * The level is the raw int, with no VIPLevel conversion as in TLComment.
     */
    private int level;
    /** the current user follows the group */
    private boolean atten;
    /**
     * The creation time is kept as the server's text, not a Date.
     */
    @SerializedName("create_time")
    private String createTime;
    /**
     * The replace_* fields arrive beside nickname and introduce. They are stored as they come, and
     * nothing here chooses between them.
     */
    @SerializedName("replace_nickname")
    private String replaceNickname;
    @SerializedName("replace_introduce")
    private String replaceIntroduce;
    /** GroupRole value of the current user */
    private int role;
    /**
     * The JSON key is background, while the accessors use the bg_path name.
     */
    @SerializedName("background")
    private String bg_path;
    /** 1 when the current user follows the group */
    private int favStatus;
    /** paging cursor of the followed-groups list */
    private String lastFocusTime;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getHxID() {
        return hxID;
    }

    public void setHxID(String hxID) {
        this.hxID = hxID;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * This returns an int despite the is- prefix. Compare it with 0, 1 or 2 as the field's comment
     * describes, not as a boolean.
     */
    public int isCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public boolean isPassedStatus() {
        return passedStatus;
    }

    public void setPassedStatus(boolean passedStatus) {
        this.passedStatus = passedStatus;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * This flag is independent of favStatus. setAtten leaves favStatus unchanged, and setFavStatus
     * leaves atten unchanged.
     */
    public boolean isAtten() {
        return atten;
    }

    public void setAtten(boolean atten) {
        this.atten = atten;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getReplaceNickname() {
        return replaceNickname;
    }

    public void setReplaceNickname(String replaceNickname) {
        this.replaceNickname = replaceNickname;
    }

    public String getReplaceIntroduce() {
        return replaceIntroduce;
    }

    public void setReplaceIntroduce(String replaceIntroduce) {
        this.replaceIntroduce = replaceIntroduce;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getBg_path() {
        return bg_path;
    }

    public void setBg_path(String bg_path) {
        this.bg_path = bg_path;
    }

    public int getFavStatus() {
        return favStatus;
    }

    public void setFavStatus(int favStatus) {
        this.favStatus = favStatus;
    }

    public String getLastFocusTime() {
        return lastFocusTime;
    }

    public void setLastFocusTime(String lastFocusTime) {
        this.lastFocusTime = lastFocusTime;
    }

    /**
     * The status is a GroupCreateStatus object, unlike GroupApplicationInfo's string status.
     */
    private GroupCreateStatus status;

    public GroupCreateStatus getStatus() {
        return status;
    }

    public void setStatus(GroupCreateStatus status) {
        this.status = status;
    }

    /**
     * Managers and the creator may manage an activity's live photos.
     */
    public static boolean isAliveHasPurview(int role) {
        // Compares the raw role int with the value() of GroupRole.MANAGER and GroupRole.MASTER.
        // For example, passing getRole() from a manager's GroupInfo gives true. Any value matching
        // neither of the two gives false.
        return role == GroupRole.MANAGER.value() || role == GroupRole.MASTER.value();
    }
}
