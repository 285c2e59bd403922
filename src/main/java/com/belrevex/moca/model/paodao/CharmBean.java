/*
 * Holds a typed, versioned group of CharmItem entries in two forms: a List and its JSON array
 * text. getL parses the text with Gson only when the list is absent. Parceling carries the id,
 * type, version, the JSON text and the typed list, and rebuilds each item through
 * CharmItem.CREATOR.
 */
package com.belrevex.moca.model.paodao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.db.annotation.Id;

import java.util.ArrayList;
import java.util.List;

public class CharmBean implements Parcelable {
    @Id
    private int id;

    private String type;

    private long version;

    /**
     * l has package-private access, unlike the other private fields, so same-package code can set
     * it directly.
     */
    List<CharmItem> l;

    private String lJsonArrStr;

    public String getlJsonArrStr() {
        return lJsonArrStr;
    }

    public void setlJsonArrStr(String lJsonArrStr) {
        this.lJsonArrStr = lJsonArrStr;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public List<CharmItem> getL() {
        // Parsing happens only when l is null and lJsonArrStr is present. The parsed list is
        // returned but not kept, so each call parses again. When both are null, the result is
        // null.
        if (l == null && lJsonArrStr != null) {
            Gson gson = new Gson();
            return gson.fromJson(lJsonArrStr, new TypeToken<ArrayList<CharmItem>>() {
            }.getType());
        }
        return l;
    }

    public void setL(List<CharmItem> l) {
        this.l = l;
    }

    @Override
    public String toString() {
        return "CharmBean{" +
                "id=" + id +
                ", type=" + type +
                ", version=" + version +
                "" + l +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeLong(this.version);
        // The JSON text is written before the typed list, and the constructor below reads them
        // back in that same order.
        dest.writeString(this.lJsonArrStr);
        // Each CharmItem writes itself through its own writeToParcel, and a null list is written
        // as a null marker.
        dest.writeTypedList(l);
    }

    public CharmBean() {
    }

    protected CharmBean(Parcel in) {
        this.id = in.readInt();
        this.type = in.readString();
        this.version = in.readLong();
        this.lJsonArrStr = in.readString();
        // createTypedArrayList uses CharmItem.CREATOR to rebuild each element, and it returns null
        // if a null list was written.
        this.l = in.createTypedArrayList(CharmItem.CREATOR);
    }

    public static final Parcelable.Creator<CharmBean> CREATOR = new Parcelable.Creator<CharmBean>() {
        @Override
        public CharmBean createFromParcel(Parcel source) {
            return new CharmBean(source);
        }

        @Override
        public CharmBean[] newArray(int size) {
            return new CharmBean[size];
        }
    };
}
