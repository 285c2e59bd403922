package com.belrevex.moca.model.paodao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a pushed ranking (RankBean's w and c lists, read by Gson): i uid, n nickname,
 * s flower count, a avatar. Parcelable so that RankBean can write it with writeTypedList.
 */
public class RankItem implements Parcelable {
    public static final Creator<RankItem> CREATOR = new Creator<RankItem>() {
        @Override
        public RankItem createFromParcel(Parcel source) {
            return new RankItem(source);
        }

        @Override
        public RankItem[] newArray(int size) {
            return new RankItem[size];
        }
    };

    private String i;
    private String n;
    private String s;
    private String a;

    public RankItem() {
    }

    protected RankItem(Parcel in) {
        this.i = in.readString();
        this.n = in.readString();
        this.s = in.readString();
        this.a = in.readString();
    }

    public String getI() {
        return i;
    }

    public void setI(String i) {
        this.i = i;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeString(this.i);
        dest.writeString(this.n);
        dest.writeString(this.s);
        dest.writeString(this.a);
    }

    @Override
    public String toString() {
        return "RankItem{i=" + i + ", n=" + n + ", s=" + s + ", a=" + a + '}';
    }
}
