/*
 * A Parcelable bean with a database key, single-letter fields and two derived values. getInfo
 * splits f into two binary digits, and getAgeFrombirthDay computes whole years since the date in
 * b. The parcel write order (id, f, v, u, b, s, c, r, a, n) differs from the declaration order,
 * but the constructor reads back in that same write order.
 */
package com.belrevex.moca.model.paodao;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrevex.moca.util.StringUtil;
import com.lidroid.xutils.db.annotation.Id;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CharmItem implements Parcelable {

    private int r;
    private int s;
    @Id
    private int id;
    private String n;
    private String a;
    private int f;
    private String c;
    private int v;
    private int u;
    private String b;


    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }

    public void setF(int f) {
        this.f = f;
    }

    public void setU(int u) {
        this.u = u;
    }

    public void setB(String b) {
        this.b = b;
    }

    public void setS(int s) {
        this.s = s;
    }

    public void setC(String c) {
        this.c = c;
    }

    public void setR(int r) {
        this.r = r;
    }

    public void setA(String a) {
        this.a = a;
    }

    public void setN(String n) {
        this.n = n;
    }

    public int getF() {
        return f;
    }

    public int getU() {
        return u;
    }

    public String getB() {
        return b;
    }

    public int getS() {
        return s;
    }

    public String getC() {
        return c;
    }

    public int getR() {
        return r;
    }

    public String getA() {
        return a;
    }

    public String getN() {
        return n;
    }


    /**
     * The first two binary digits of f (left-padded with zeros to at least two digits).
     */
    public int[] getInfo() {
        // Example: f=1 gives "1", which padding makes "01" and so {0,1}. f=2 gives {1,0}, and f=5
        // ("101") also gives {1,0}, since only the two most significant digits count. A negative f
        // gives a 32-digit string, so the first digit is 1.
        String binaryString = Integer.toBinaryString(getF());
        while (binaryString.length() < 2) {
            binaryString = "0" + binaryString;
        }

        // Subtracting 48, the char code of '0', turns the characters '0' and '1' into the ints 0
        // and 1.
        return new int[]{binaryString.charAt(0) - 48, binaryString.charAt(1) - 48};
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly, or the
        // fields will be shifted on read.
        dest.writeInt(this.id);
        dest.writeInt(this.f);
        dest.writeInt(this.v);
        dest.writeInt(this.u);
        dest.writeString(this.b);
        dest.writeInt(this.s);
        dest.writeString(this.c);
        dest.writeInt(this.r);
        dest.writeString(this.a);
        dest.writeString(this.n);
    }

    public CharmItem() {
    }

    protected CharmItem(Parcel in) {
        this.id = in.readInt();
        this.f = in.readInt();
        this.v = in.readInt();
        this.u = in.readInt();
        this.b = in.readString();
        this.s = in.readInt();
        this.c = in.readString();
        this.r = in.readInt();
        this.a = in.readString();
        this.n = in.readString();
    }

    public static final Parcelable.Creator<CharmItem> CREATOR = new Parcelable.Creator<CharmItem>() {
        @Override
        public CharmItem createFromParcel(Parcel source) {
            return new CharmItem(source);
        }

        @Override
        public CharmItem[] newArray(int size) {
            return new CharmItem[size];
        }
    };

    public int getAgeFrombirthDay() {
        int age = 0;
        // Returns 0 when StringUtil.isEmpty reports b as empty.
        if (StringUtil.isEmpty(b)) {
            return age;
        }
        // The date is parsed with the default lenient SimpleDateFormat, so an out-of-range day or
        // month rolls over instead of failing.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = format.parse(b);
            Calendar cal = Calendar.getInstance(Locale.CHINESE);
            int y1 = cal.get(Calendar.YEAR);
            Calendar dateCal = Calendar.getInstance(Locale.CHINESE);
            dateCal.setTimeInMillis(date.getTime());
            // The year difference is first raised by one if this year's birthday has not yet
            // passed.
            age = y1 - dateCal.get(Calendar.YEAR);
            // Adding the age to the birth date gives this year's birthday. If that is still ahead
            // of now, one is taken off. Example: born in June of year Y and checked in March of
            // Y+24, the difference 24 becomes 23.
            dateCal.add(Calendar.YEAR, age);
            if (dateCal.getTimeInMillis() > cal.getTimeInMillis()) {
                age--;
            }

        } catch (ParseException e) {
            // On a parse failure age is still 0, so 0 is returned.
            e.printStackTrace();
        }
        return age;
    }
}
