/*
 * Holds one list l of WealthItem entries, along with an id, type and version. The list can be kept
 * either as parsed objects or as a JSON array string in lJsonArrStr. When no list is set, getL
 * falls back to Gson parsing of that string. Parcelable support carries both forms through an
 * Android Parcel, writing and reading fields in one fixed order.
 */
package com.belrevex.moca.model.paodao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.db.annotation.Id;

import java.util.ArrayList;
import java.util.List;

public class WealthBean implements Parcelable {

    public static final Creator<WealthBean> CREATOR = new Creator<WealthBean>() {
        @Override
        public WealthBean createFromParcel(Parcel source) {
            return new WealthBean(source);
        }

        @Override
        public WealthBean[] newArray(int size) {
            return new WealthBean[size];
        }
    };
    /**
     * Marks id as the key column when the bean is stored through the xUtils database layer.
     */
    @Id
    private int id;
    private String type;
    private long version;
    /**
     * This text is read only while l is null, so a list set through setL takes priority over it.
     */
    private String lJsonArrStr;
    private List<WealthItem> l;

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

    // Parses the stored JSON on each call while no list is set; the result is not cached.
    public List<WealthItem> getL() {
        // An empty JSON array gives an empty list, and malformed text makes Gson throw a
        // JsonSyntaxException out of this getter.
        if(l == null && lJsonArrStr != null){
            return new Gson().fromJson(lJsonArrStr,new TypeToken<ArrayList<WealthItem>>(){}.getType());
        }
        return l;
    }

    public void setL(List<WealthItem> l) {
        this.l = l;
    }

    @Override
    public String toString() {
        return "WealthBean{" +
                "id=" + id +
                ", type=" + type +
                ", version=" + version +
                ", l=" + l +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (type before version) differs from RankBean, but it matches this class's
        // Parcel constructor, which is all the round trip depends on.
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeLong(this.version);
        dest.writeString(this.lJsonArrStr);
        // A null list is written as length -1 and read back as null, so an unset l stays unset.
        dest.writeTypedList(l);
    }

    public WealthBean() {
    }

    protected WealthBean(Parcel in) {
        this.id = in.readInt();
        this.type = in.readString();
        this.version = in.readLong();
        this.lJsonArrStr = in.readString();
        this.l = in.createTypedArrayList(WealthItem.CREATOR);
    }
}
