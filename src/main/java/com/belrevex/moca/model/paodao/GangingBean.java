/*
 * A Parcelable bean that describes one group-related entry. It holds sender fields (uid, nickname,
 * sex, avatar, location, is_auth), group fields (group_id, group_name, group_count), and a
 * send_time string, a version and a String key. Setters and getters store and return values as
 * given. The Parcel write and the Parcel constructor go through all twelve fields in one fixed
 * order.
 */
package com.belrevex.moca.model.paodao;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Id;

public class GangingBean implements Parcelable {
    @Id
    private String id;
    private String uid;
    private String group_name;
    /**
     * sex is kept as a String, not a number, and is passed through as it is.
     */
    private String sex;
    /**
     * send_time is stored as text with no parsing, so any format check is left to the caller.
     */
    private String send_time; //发送时间
    private String nickname;
    private String location;
    private String group_id;
    private int group_count;
    private String avatar;
    /**
     * version is a long, matching the version field of the other beans in this package.
     */
    private long version;
    private int is_auth;

    public int getIs_auth() {
        return is_auth;
    }

    public void setIs_auth(int is_auth) {
        this.is_auth = is_auth;
    }

    public String getSend_time() {
        return send_time;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setGroup_count(int group_count) {
        this.group_count = group_count;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getSex() {
        return sex;
    }

    public String getNickname() {
        return nickname;
    }

    public String getLocation() {
        return location;
    }

    public String getGroup_id() {
        return group_id;
    }

    public int getGroup_count() {
        return group_count;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public String toString() {
        return "GangingBean{" +
                "id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", group_name='" + group_name +
                sex + '\'' +
                ", send_time=" + send_time +
                ", nickname='" + nickname + '\'' +
                ", location='" + location + '\'' +
                ", group_id='" + group_id + '\'' +
                ", group_count=" + group_count +
                ", avatar='" + avatar + '\'' +
                ", version=" + version +
                '}';
    }


    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: id, uid, group_name, sex, send_time, nickname, location, group_id, group_count,
        // avatar, version, is_auth. Adding a field means inserting it at the same position in the
        // constructor below.
        dest.writeString(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.group_name);
        dest.writeString(this.sex);
        dest.writeString(this.send_time);
        dest.writeString(this.nickname);
        dest.writeString(this.location);
        dest.writeString(this.group_id);
        dest.writeInt(this.group_count);
        dest.writeString(this.avatar);
        dest.writeLong(this.version);
        dest.writeInt(this.is_auth);
    }

    public GangingBean() {
    }

    /**
     * Protected, so it is reached through CREATOR or by subclasses. It reads the fields in exactly
     * the order written above.
     */
    protected GangingBean(Parcel in) {
        this.id = in.readString();
        this.uid = in.readString();
        this.group_name = in.readString();
        this.sex = in.readString();
        this.send_time = in.readString();
        this.nickname = in.readString();
        this.location = in.readString();
        this.group_id = in.readString();
        this.group_count = in.readInt();
        this.avatar = in.readString();
        this.version = in.readLong();
        this.is_auth = in.readInt();
    }

    /**
     * Android rebuilds instances and arrays through this CREATOR. newArray only allocates an array
     * of nulls.
     */
    public static final Parcelable.Creator<GangingBean> CREATOR = new Parcelable.Creator<GangingBean>() {
        @Override
        public GangingBean createFromParcel(Parcel source) {
            return new GangingBean(source);
        }

        @Override
        public GangingBean[] newArray(int size) {
            return new GangingBean[size];
        }
    };
}
