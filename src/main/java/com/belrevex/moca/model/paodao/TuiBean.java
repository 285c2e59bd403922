/*
 * Holds one record with an id, type and version, two FEntity values f and t, a GEntity g, strings
 * ts and a, ints s and l, and three JSON strings. Unlike RankBean and WealthBean, no getter here
 * parses its JSON strings: getF, getT and getG return only what was set directly. The strings
 * fJsonStr, tJsonStr and gJsonStr live alongside those objects, and nothing shown keeps the two
 * forms in step. FEntity and GEntity are inner, non-static classes, so creating one in code needs
 * an enclosing TuiBean instance.
 */
package com.belrevex.moca.model.paodao;

import com.lidroid.xutils.db.annotation.Id;

public class TuiBean {

    /**
     * Marks id as the key column for the xUtils database layer.
     */
    @Id
    private int id;

    private String type;

    private long version;

    /**
     * f and t share the FEntity type, so the same inner class serves both values.
     */
    private FEntity f;
    private FEntity t;

    private String ts;
    private String a;

    private GEntity g;

    private int s;
    private int l;

    /**
     * These strings are independent of f, t and g; setting an object leaves its string untouched,
     * and the reverse holds too.
     */
    private String fJsonStr;
    private String tJsonStr;
    private String gJsonStr;

    public int getS() {
        return s;
    }

    public void setS(int s) {
        this.s = s;
    }

    public int getL() {
        return l;
    }

    public void setL(int l) {
        this.l = l;
    }

    public String getgJsonStr() {
        return gJsonStr;
    }

    public void setgJsonStr(String gJsonStr) {
        this.gJsonStr = gJsonStr;
    }

    public GEntity getG() {
        return g;
    }

    public void setG(GEntity g) {
        this.g = g;
    }

    public String getfJsonStr() {
        return fJsonStr;
    }

    public void setfJsonStr(String fJsonStr) {
        this.fJsonStr = fJsonStr;
    }

    public String gettJsonStr() {
        return tJsonStr;
    }

    public void settJsonStr(String tJsonStr) {
        this.tJsonStr = tJsonStr;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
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

    public void setF(FEntity f) {
        this.f = f;
    }

    public void setT(FEntity t) {
        this.t = t;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setA(String a) {
        this.a = a;
    }


    public FEntity getF() {
        return f;
    }

    public FEntity getT() {
        return t;
    }

    public String getTs() {
        return ts;
    }

    public String getA() {
        return a;
    }

    @Override
    public String toString() {
        // Both the objects and their JSON strings are printed. GEntity has no toString of its own,
        // so g appears in the default class-name-and-hash form, or as null.
        return "TuiBean{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", version=" + version +
                ", f=" + f +
                ", t=" + t +
                ", ts='" + ts + '\'' +
                ", a='" + a + '\'' +
                ", g=" + g +
                ", s=" + s +
                ", l=" + l +
                ", fJsonStr='" + fJsonStr + '\'' +
                ", tJsonStr='" + tJsonStr + '\'' +
                ", gJsonStr='" + gJsonStr + '\'' +
                '}';
    }

    /**
     * As a non-static inner class, each instance holds a hidden reference to the TuiBean that
     * created it.
     */
    public class FEntity {
        /**
         * This id has no getter or setter and is left out of toString, so only reflection-based
         * code such as the xUtils annotation handling can reach it.
         */
        @Id
        private int id;

        private String f;

        private String c;

        private String a;

        private String n;

        private String i;

        public void setF(String f) {
            this.f = f;
        }

        public void setC(String c) {
            this.c = c;
        }

        public void setA(String a) {
            this.a = a;
        }

        public void setN(String n) {
            this.n = n;
        }

        public void setI(String i) {
            this.i = i;
        }

        public String getF() {
            return f;
        }

        public String getC() {
            return c;
        }

        public String getA() {
            return a;
        }

        public String getN() {
            return n;
        }

        public String getI() {
            return i;
        }

        @Override
        public String toString() {
            return "FEntity{" +
                    "f='" + f + '\'' +
                    ", c='" + c + '\'' +
                    ", a='" + a + '\'' +
                    ", n='" + n + '\'' +
                    ", i='" + i + '\'' +
                    '}';
        }
    }


    /**
     * GEntity defines no toString and no id field, unlike FEntity.
     */
    public class GEntity {

        private String n;

        private int i;

        public void setN(String n) {
            this.n = n;
        }

        public void setI(int i) {
            this.i = i;
        }

        public String getN() {
            return n;
        }

        public int getI() {
            return i;
        }
    }


}
