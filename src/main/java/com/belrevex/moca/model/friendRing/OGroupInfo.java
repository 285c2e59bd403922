/*
 * Carries one group's data (the check and role ints, hxID, group id and group avatar) and makes it
 * Parcelable. writeToParcel writes check, role, hxID, group_id and group_avatar in that order. The
 * protected Parcel constructor reads them back in the same order, and CREATOR uses that
 * constructor to rebuild instances. A new field has to be added at the same position on both
 * sides.
 */
package com.belrevex.moca.model.friendRing;

import android.os.Parcel;
import android.os.Parcelable;

public class OGroupInfo implements Parcelable {

    private int check;
    private int role;
    private String hxID;
    private String group_id;
    private String group_avatar;

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getHxID() {
        return hxID;
    }

    public void setHxID(String hxID) {
        this.hxID = hxID;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_avatar() {
        return group_avatar;
    }

    public void setGroup_avatar(String group_avatar) {
        this.group_avatar = group_avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.check);
        dest.writeInt(this.role);
        dest.writeString(this.hxID);
        dest.writeString(this.group_id);
        dest.writeString(this.group_avatar);
    }

    public OGroupInfo() {
    }

    /**
     * Must stay in step with writeToParcel. Reading an int where a string was written would shift
     * every later field.
     */
    protected OGroupInfo(Parcel in) {
        this.check = in.readInt();
        this.role = in.readInt();
        this.hxID = in.readString();
        this.group_id = in.readString();
        this.group_avatar = in.readString();
    }

    public static final Creator<OGroupInfo> CREATOR = new Creator<OGroupInfo>() {
        @Override
        public OGroupInfo createFromParcel(Parcel source) {
            return new OGroupInfo(source);
        }

        @Override
        public OGroupInfo[] newArray(int size) {
            return new OGroupInfo[size];
        }
    };
}
