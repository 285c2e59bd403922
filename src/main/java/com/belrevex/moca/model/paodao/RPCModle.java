/*
 * A plain holder for one result. It keeps a nested RpcEntity under rpc, plus a message id, a
 * count, an rsa_key string, alert and info strings, a draw_flower int and the target uid and
 * nickname. No methods do anything beyond storing and returning fields. The class implements
 * neither Parcelable nor Serializable, so it cannot travel in a Bundle the way the other beans in
 * this package do.
 */
package com.belrevex.moca.model.paodao;

public class RPCModle {

    /**
     * is_force_gift is an int stored as given, and no method in this class interprets it.
     */
    private int is_force_gift;

    /**
     * rpc may be null until setRpc is called, so callers should check before reaching into it.
     */
    private RpcEntity rpc;
    /**
     * rsa_key is held only as a string, and this class neither reads nor uses it.
     */
    private String rsa_key;
    private String msgid;
    private int num;

    /**
     * win_alert_info and win_hx_info are opaque strings here, with no parsing.
     */
    private String win_alert_info;
    private String win_hx_info;
    private int draw_flower;
    private String to_nickname;
    private String to_uid;

    public String getTo_nickname() {
        return to_nickname;
    }

    public void setTo_nickname(String to_nickname) {
        this.to_nickname = to_nickname;
    }

    public String getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }

    public int getDraw_flower() {
        return draw_flower;
    }

    public void setDraw_flower(int draw_flower) {
        this.draw_flower = draw_flower;
    }

    public String getWin_alert_info() {
        return win_alert_info;
    }

    public void setWin_alert_info(String win_alert_info) {
        this.win_alert_info = win_alert_info;
    }

    public String getWin_hx_info() {
        return win_hx_info;
    }

    public void setWin_hx_info(String win_hx_info) {
        this.win_hx_info = win_hx_info;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setRpc(RpcEntity rpc) {
        this.rpc = rpc;
    }


    public void setIs_force_gift(int is_force_gift) {
        this.is_force_gift = is_force_gift;
    }

    public void setRsa_key(String rsa_key) {
        this.rsa_key = rsa_key;
    }

    public String getMsgid() {
        return msgid;
    }

    public int getNum() {
        return num;
    }

    public RpcEntity getRpc() {
        return rpc;
    }


    public int getIs_force_gift() {
        return is_force_gift;
    }


    public String getRsa_key() {
        return rsa_key;
    }

    /**
     * Static nested, so it can be created without an enclosing RPCModle. It groups three nested
     * objects (an FEntity, a GEntity and a TEntity) with a long ts, a string mzxid and four ints.
     */
    public static class RpcEntity {
        private FEntity f;
        private GEntity g;
        private TEntity t;
        /**
         * ts is a long and is stored unchanged.
         */
        private long ts;
        private String mzxid;
        private int a;
        private int position;
        private int l;
        private int s;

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

        public void setF(FEntity f) {
            this.f = f;
        }

        /**
         * The parameter is named p, but it sets position.
         */
        public void setPosition(int p) {
            this.position = p;
        }

        public void setG(GEntity g) {
            this.g = g;
        }

        public void setT(TEntity t) {
            this.t = t;
        }

        public void setTs(long ts) {
            this.ts = ts;
        }

        public void setA(int a) {
            this.a = a;
        }

        public void setMzxid(String mzxid) {
            this.mzxid = mzxid;
        }

        public FEntity getF() {
            return f;
        }

        public int getPosition() {
            return position;
        }

        public GEntity getG() {
            return g;
        }

        public TEntity getT() {
            return t;
        }

        public long getTs() {
            return ts;
        }

        public int getA() {
            return a;
        }

        public String getMzxid() {
            return mzxid;
        }

        /**
         * Five String fields with plain accessors. TEntity has exactly the same fields, but the
         * two are separate types, so one cannot be passed where the other is expected.
         */
        public static class FEntity {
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
        }

        /**
         * Holds two Strings and one int, each with a plain getter and setter.
         */
        public static class GEntity {
            private String u;
            private String n;
            private int i;

            public void setU(String u) {
                this.u = u;
            }

            public void setN(String n) {
                this.n = n;
            }

            public void setI(int i) {
                this.i = i;
            }

            public String getU() {
                return u;
            }

            public String getN() {
                return n;
            }

            public int getI() {
                return i;
            }
        }

        /**
         * Has the same field layout as FEntity and is kept as a distinct type under RpcEntity.t.
         */
        public static class TEntity {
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
        }
    }
}
