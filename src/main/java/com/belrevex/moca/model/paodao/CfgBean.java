/*
 * A database- and Parcelable-ready bean that keeps til in two forms: a string list and a JSON
 * string, plus an id and a version. getTil prefers the list and otherwise parses the string with
 * Gson. Parceling writes and reads both forms, so either form survives being passed between
 * components.
 */
package com.belrevex.moca.model.paodao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.db.annotation.Id;

import java.util.ArrayList;

public class CfgBean implements Parcelable {

    @Id
    int id;

    private ArrayList<String> til; // list格式

    private String tilStr; // string格式

    private long version;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<String> getTil() {
        // When til is null, tilStr is parsed on every call. The result is never stored in til, so
        // edits to the returned list are lost. If tilStr is null too, Gson returns null.
        if (til == null) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic ArrayList<String> type, so Gson
            // builds a list of strings.
            return gson.fromJson(tilStr, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
        return til;
    }

    public void setTil(ArrayList<String> til) {
        this.til = til;
    }

    public String getTilStr() {
        return tilStr;
    }

    public void setTilStr(String tilStr) {
        this.tilStr = tilStr;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        // If til is null, writeStringList writes a null marker, and createStringArrayList then
        // reads back null.
        dest.writeStringList(this.til);
        dest.writeString(this.tilStr);
        dest.writeLong(this.version);
    }

    public CfgBean() {
    }

    /**
     * Reads the fields in the exact order that writeToParcel wrote them (id, til, tilStr,
     * version). The two methods must be changed together.
     */
    protected CfgBean(Parcel in) {
        this.id = in.readInt();
        this.til = in.createStringArrayList();
        this.tilStr = in.readString();
        this.version = in.readLong();
    }

    /**
     * Android's Parcelable contract looks up this static CREATOR to rebuild instances.
     */
    public static final Parcelable.Creator<CfgBean> CREATOR = new Parcelable.Creator<CfgBean>() {
        @Override
        public CfgBean createFromParcel(Parcel source) {
            return new CfgBean(source);
        }

        @Override
        public CfgBean[] newArray(int size) {
            return new CfgBean[size];
        }
    };
}
