// Stand-in for Umeng feedback (obfuscated com.umeng.fb.a.d): one reply; g = text, j = type ("user_reply"/"dev_reply"), k = time in ms, l = state ("sending"/"sent"/"not_sent").
package com.umeng.fb.a;

public class d {

    public String g;
    private final String uid;
    public String j;
    public long k;
    public String l;

    public d(String content, String uid, String type, long time) {
        this.g = content;
        this.uid = uid;
        this.j = type;
        this.k = time;
        this.l = "dev_reply".equals(type) ? "sent" : "sending";
    }
}
