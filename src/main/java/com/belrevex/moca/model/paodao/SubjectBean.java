/*
 * Holds thirteen string values, each starting at a literal default that its setter can replace;
 * toString prints all of them.
 */
package com.belrevex.moca.model.paodao;

public class SubjectBean {

    /**
     * Most defaults follow the field name split by a dot after its first letter; for example, t010
     * starts as "t.010".
     */
    private String t0 = "t.0";
    private String t1 = "t.1";
    private String t010 = "t.010";

    /**
     * Unlike the others, cc's default is its own name with no dot.
     */
    private String cc = "cc";

    private String w0 = "w.0";
    private String w1 = "w.1";
    private String w010 = "w.010";

    private String c0 = "c.0";
    private String c1 = "c.1";
    private String c010 = "c.010";

    /**
     * cfg breaks the dotted pattern, and its default carries an "@-1" suffix instead.
     */
    private String cfg = "cfg@-1";
    private String l0 = "l.0";
    private String l010 = "l.010";


    /**
     * Getters return the default until a setter runs; the setters accept null unchecked, and
     * toString then prints null inside the quotes.
     */
    public String getL0() {
        return l0;
    }

    public void setL0(String l0) {
        this.l0 = l0;
    }

    public String getL010() {
        return l010;
    }

    public void setL010(String l010) {
        this.l010 = l010;
    }

    public String getCfg() {
        return cfg;
    }

    public void setCfg(String cfg) {
        this.cfg = cfg;
    }

    public String getT0() {
        return t0;
    }

    public void setT0(String t0) {
        this.t0 = t0;
    }

    public String getT1() {
        return t1;
    }

    public void setT1(String t1) {
        this.t1 = t1;
    }

    public String getT010() {
        return t010;
    }

    public void setT010(String t010) {
        this.t010 = t010;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getW0() {
        return w0;
    }

    public void setW0(String w0) {
        this.w0 = w0;
    }

    public String getW1() {
        return w1;
    }

    public void setW1(String w1) {
        this.w1 = w1;
    }

    public String getW010() {
        return w010;
    }

    public void setW010(String w010) {
        this.w010 = w010;
    }

    public String getC0() {
        return c0;
    }

    public void setC0(String c0) {
        this.c0 = c0;
    }

    public String getC1() {
        return c1;
    }

    public void setC1(String c1) {
        this.c1 = c1;
    }

    public String getC010() {
        return c010;
    }

    public void setC010(String c010) {
        this.c010 = c010;
    }

    @Override
    public String toString() {
        return "SubjectBean{" +
                "t0='" + t0 + '\'' +
                ", t1='" + t1 + '\'' +
                ", t010='" + t010 + '\'' +
                ", cc='" + cc + '\'' +
                ", w0='" + w0 + '\'' +
                ", w1='" + w1 + '\'' +
                ", w010='" + w010 + '\'' +
                ", c0='" + c0 + '\'' +
                ", c1='" + c1 + '\'' +
                ", c010='" + c010 + '\'' +
                ", cfg='" + cfg + '\'' +
                ", l0='" + l0 + '\'' +
                ", l010='" + l010 + '\'' +
                '}';
    }
}
