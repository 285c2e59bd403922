package com.belrevex.moca.model.friendRing;

import com.belrevex.moca.model.AUTH;
import com.belrevex.moca.model.VIPLevel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One comment (or flower gift) on a dynamic. A positive number is a flower gift of that many
 * flowers, 0 a text comment and -1 a "more" separator row. Field names follow the server's keys,
 * so Gson fills it inside a dynamic as well as the JSONObject parsers do.
 */
public class TLComment implements Serializable {
    private static final long serialVersionUID = 1L;

    /** giftstatus: the receiver has collected the flowers. */
    public static final int GIFT_STATUS_COLLECTED = 1;
    /** giftstatus: the flowers were not collected in time. */
    public static final int GIFT_STATUS_OVERDUE = 2;

    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private String id;
    private String uid;
    private String did;
    private String act_id;
    private String nickname;
    private String avatar;
    private String content;
    @SerializedName("to_uid")
    private String toUid;
    @SerializedName("to_nickname")
    private String toNickName;
    private int color;
    @SerializedName("giftstatus")
    private int giftStatus;
    private int giftid;
    private int is_auth;
    private int level;
    @SerializedName("num")
    private int number;
    /** Creation time as the server sends it, "yyyy-MM-dd HH:mm:ss". */
    private String create_time;
    /** Creation time when a parser already has it as a Date; otherwise derived from create_time. */
    private Date createTime;
    private String delete_status;
    private String replace_content;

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

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getAct_id() {
        return act_id;
    }

    public void setAct_id(String act_id) {
        this.act_id = act_id;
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

    /** Same value as getAvatar. */
    public String getAvatarURL() {
        return avatar;
    }

    public void setAvatarURL(String avatarURL) {
        this.avatar = avatarURL;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getToUid() {
        return toUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public String getToNickName() {
        return toNickName;
    }

    public void setToNickName(String toNickName) {
        this.toNickName = toNickName;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getGiftStatus() {
        return giftStatus;
    }

    public void setGiftStatus(int giftStatus) {
        this.giftStatus = giftStatus;
    }

    public int getGiftid() {
        return giftid;
    }

    public void setGiftid(int giftid) {
        this.giftid = giftid;
    }

    public int getIs_auth() {
        return is_auth;
    }

    public void setIs_auth(int is_auth) {
        this.is_auth = is_auth;
    }

    /** is_auth as the AUTH state. */
    public AUTH getAuth() {
        return AUTH.valueOf(is_auth);
    }

    public void setAuth(AUTH auth) {
        this.is_auth = auth == null ? 0 : auth.value();
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** level as the VIP level. */
    public VIPLevel getVipLevel() {
        return VIPLevel.valueOf(level);
    }

    public void setVipLevel(VIPLevel vipLevel) {
        this.level = vipLevel == null ? 0 : vipLevel.value();
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getCreate_time() {
        if (create_time == null && createTime != null) {
            return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).format(createTime);
        }
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
        this.createTime = null;
    }

    /**
     * The creation time; parsed from create_time when only the text is known, null when there is
     * neither or the text is not a time.
     */
    public Date getCreateTime() {
        if (createTime == null && create_time != null && create_time.length() > 0) {
            try {
                createTime = new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).parse(create_time);
            } catch (ParseException e) {
                return null;
            }
        }
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
        this.create_time = null;
    }

    /**
     * The creation time as shown under a comment: "HH:mm" for today, "MM-dd HH:mm" within the
     * year, "yyyy-MM-dd" before; "" when unknown.
     */
    public String getCommentTime() {
        Date time = getCreateTime();
        if (time == null) {
            return create_time == null ? "" : create_time;
        }
        java.util.Calendar now = java.util.Calendar.getInstance();
        java.util.Calendar then = java.util.Calendar.getInstance();
        then.setTime(time);
        String pattern;
        if (now.get(java.util.Calendar.YEAR) != then.get(java.util.Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (now.get(java.util.Calendar.DAY_OF_YEAR) == then.get(java.util.Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else {
            pattern = "MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(time);
    }

    public String getDelete_status() {
        return delete_status;
    }

    public void setDelete_status(String delete_status) {
        this.delete_status = delete_status;
    }

    public String getReplace_content() {
        return replace_content;
    }

    public void setReplace_content(String replace_content) {
        this.replace_content = replace_content;
    }
}
