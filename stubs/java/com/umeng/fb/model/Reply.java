// Stand-in for Umeng feedback's Reply: one reply of a conversation; type is "user_reply" or "dev_reply",
// created_at the time in ms, status "sending", "sent" or "not_sent". The older model API's replies carry nothing.
package com.umeng.fb.model;

public class Reply {

    public String content;
    private final String uid;
    public String type;
    public long created_at;
    public String status;

    protected Reply() {
        this.uid = null;
    }

    public Reply(String content, String uid, String type, long time) {
        this.content = content;
        this.uid = uid;
        this.type = type;
        this.created_at = time;
        this.status = "dev_reply".equals(type) ? "sent" : "sending";
    }
}
