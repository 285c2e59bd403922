/*
 * Holds two ranking lists, w and c, plus an id, version and type. Each list can be kept either as
 * a parsed list or as a JSON array string. When no list is set, getW and getC fall back to Gson
 * parsing of the matching string. Parcelable support lets the whole bean, strings and lists alike,
 * pass through an Android Parcel. writeToParcel and the Parcel constructor must handle the fields
 * in exactly the same order.
 */
package com.belrevex.moca.model.paodao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.db.annotation.Id;

import java.util.ArrayList;
import java.util.List;

public class RankBean implements Parcelable{

    /**
     * Parcelable needs this factory: createFromParcel delegates to the protected Parcel
     * constructor, and newArray only allocates an empty array of the given size.
     */
    public static final Creator<RankBean> CREATOR = new Creator<RankBean>() {
        @Override
        public RankBean createFromParcel(Parcel source) {
            return new RankBean(source);
        }


        @Override
        public RankBean[] newArray(int size) {
            return new RankBean[size];
        }
    };
    /**
     * The xUtils annotation marks id as the key column when the bean is stored through that
     * library's database layer.
     */
    @Id
    private int id;
    private long version;
    private String type;

    /**
     * getW reads this text only while w is null, so a list set through setW takes priority even if
     * this string says otherwise.
     */
    private String wJsonArrString;
    private String cJsonArrString;
    private List<RankItem> w;
    private List<RankItem> c;

    public String getwJsonArrString() {
        return wJsonArrString;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setwJsonArrString(String wJsonArrString) {
        this.wJsonArrString = wJsonArrString;
    }

    public String getcJsonArrString() {
        return cJsonArrString;
    }

    public void setcJsonArrString(String cJsonArrString) {
        this.cJsonArrString = cJsonArrString;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    // Parses the stored JSON on each call while no list is set; the result is not cached.
    public List<RankItem> getW() {
        // An empty JSON array yields an empty list, while malformed text makes Gson throw a
        // JsonSyntaxException straight out of this getter.
        if (w == null && wJsonArrString != null) {
            return new Gson().fromJson(wJsonArrString, new TypeToken<ArrayList<RankItem>>() {
            }.getType());
        }
        return w;
    }

    public void setW(List<RankItem> w) {
        this.w = w;
    }

    // Parses the stored JSON on each call while no list is set; the result is not cached.
    public List<RankItem> getC() {
        if (c == null && cJsonArrString != null) {
            return new Gson().fromJson(cJsonArrString, new TypeToken<ArrayList<RankItem>>() {
            }.getType());
        }
        return c;
    }

    public void setC(List<RankItem> c) {
        this.c = c;
    }

    @Override
    public String toString() {
        // Only the list fields are printed, not the JSON strings, so a bean filled only through
        // the string setters shows w and c as null.
        return "CharmBean{" +
                "id=" + id +
                ", version=" + version +
                ", w=" + w +
                ", c=" + c +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these values back in this exact order; a field added to one
        // method must go into the other at the same position, or every later read is misaligned.
        dest.writeInt(this.id);
        dest.writeLong(this.version);
        dest.writeString(this.type);
        dest.writeString(this.wJsonArrString);
        dest.writeString(this.cJsonArrString);
        // A null list is written as a length of -1 and comes back as null from
        // createTypedArrayList, so an unset list stays unset after the round trip.
        dest.writeTypedList(w);
        dest.writeTypedList(c);
    }

    /**
     * Every field starts at its default: id and version are 0, and the strings and lists are null.
     */
    public RankBean() {
    }

    protected RankBean(Parcel in) {
        this.id = in.readInt();
        this.version = in.readLong();
        this.type = in.readString();
        this.wJsonArrString = in.readString();
        this.cJsonArrString = in.readString();
        this.w = in.createTypedArrayList(RankItem.CREATOR);
        this.c = in.createTypedArrayList(RankItem.CREATOR);
    }
}
