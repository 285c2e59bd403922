/*
 * Stores one entry with int fields f, v, u, s and r and string fields b, a, n and c, and copies
 * them all through an Android Parcel. It also derives two values from its fields. getInfo reads
 * the two leading digits of f written in binary. getAgeFrombirthDay counts the full years between
 * the date string in b and the current moment.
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

public class WealthItem implements Parcelable {

    /**
     * Parcelable needs this factory; createFromParcel delegates to the protected constructor that
     * reads fields in writeToParcel's order.
     */
    public static final Creator<WealthItem> CREATOR = new Creator<WealthItem>() {
        @Override
        public WealthItem createFromParcel(Parcel source) {
            return new WealthItem(source);
        }

        @Override
        public WealthItem[] newArray(int size) {
            return new WealthItem[size];
        }
    };
    /**
     * id is the xUtils key column; it has no getter or setter and is absent from toString, but it
     * is still parcelled.
     */
    @Id
    private int id;
    private int f;
    private int v;
    private int u;
    private String b;
    private int s;
    private int r;
    private String a;
    private String n;
    private String c;

    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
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

    public int getR() {
        return r;
    }

    public String getA() {
        return a;
    }

    public String getN() {
        return n;
    }

    @Override
    public String toString() {
        return "WealthItem{" +
                "f=" + f +
                ", v=" + v +
                ", u=" + u +
                ", b='" + b + '\'' +
                ", s=" + s +
                ", r=" + r +
                ", a='" + a + '\'' +
                ", n='" + n + '\'' +
                ", c='" + c + '\'' +
                '}';
    }

    /**
     * Returns the first two digits of the binary form of f, padded with a leading zero if needed.
     */
    public int[] getInfo() {
        int info[] = new int[2];

        // The digits taken are the most significant ones, not the two lowest bits. For example, f
        // = 5 gives "101" and so {1, 0}, while f = 6 gives "110" and so {1, 1}. A negative f gives
        // 32 digits starting with 1.
        String flagStr = Integer.toBinaryString(getF());
        while (flagStr.length() < 2) {
            // Adding the int 0 to a String concatenates, so a single-digit result such as "1" for
            // f = 1 becomes "01" and yields {0, 1}; f = 0 yields {0, 0}.
            flagStr = 0 + flagStr;
        }

        // Subtracting 48, the character code of '0', turns the characters '0' and '1' into the
        // ints 0 and 1.
        info[0] = flagStr.charAt(0) - 48;
        info[1] = flagStr.charAt(1) - 48;

        return info;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The protected constructor reads these values in this same order; changing either method
        // alone misaligns every field after the change.
        dest.writeInt(this.id);
        dest.writeInt(this.f);
        dest.writeInt(this.v);
        dest.writeInt(this.u);
        dest.writeString(this.b);
        dest.writeInt(this.s);
        dest.writeInt(this.r);
        dest.writeString(this.a);
        dest.writeString(this.n);
        dest.writeString(this.c);
    }

    public WealthItem() {
    }

    protected WealthItem(Parcel in) {
        this.id = in.readInt();
        this.f = in.readInt();
        this.v = in.readInt();
        this.u = in.readInt();
        this.b = in.readString();
        this.s = in.readInt();
        this.r = in.readInt();
        this.a = in.readString();
        this.n = in.readString();
        this.c = in.readString();
    }


    /**
     * Age in full years from the birthday in b (yyyy-MM-dd); 0 if it is empty or unparsable.
     */
    public int getAgeFrombirthDay() {

        int age = 0;
        if (!StringUtil.isEmpty(b)) {
            // The parsed date falls at midnight in the default time zone, so on the birthday
            // itself the shifted date below is not after now, and the age already counts the new
            // year.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date birthdate = sdf.parse(b);

                Calendar now = Calendar.getInstance(Locale.CHINESE);
                int nowY = now.get(Calendar.YEAR);

                Calendar birth = Calendar.getInstance(Locale.CHINESE);
                birth.setTimeInMillis(birthdate.getTime());
                int birthY = birth.get(Calendar.YEAR);
                // Start from the plain year difference, then move the birth date forward by that
                // many years to reach this year's birthday. If that moment is still ahead of now,
                // the birthday has not arrived yet. For example, with a birthday later in the year
                // than today and a 30-year gap, the shifted date lies in the future and the age
                // becomes 29.
                age = nowY - birthY;
                // Calendar.add clamps a leap-day birthday to the last day of February in non-leap
                // years, so such an age increments on that day.
                birth.add(Calendar.YEAR, age);
                if (birth.getTimeInMillis() > now.getTimeInMillis()) {
                    age -= 1;
                }
            } catch (ParseException e1) {
                // On a parse failure the trace is printed and age keeps its starting value of 0.
                e1.printStackTrace();
            }
        }
        return age;
    }

}
