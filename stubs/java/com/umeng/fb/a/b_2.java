// Stand-in for Umeng feedback (obfuscated com.umeng.fb.a.b_2): a conversation kept in memory.
// a(text) adds a user reply; a sync (a(listener)) marks the waiting user replies sent and reports them,
// then reports the developer replies that arrived since the last sync (there is no feedback server: only
// those a run gave with replyFromDeveloperForTest).
package com.umeng.fb.a;

import java.util.ArrayList;
import java.util.List;

public class b_2 extends com.umeng.fb.model.b {

    private final List<d> replies = new ArrayList<d>();
    private final List<d> arriving = new ArrayList<d>();
    public b_2(String id) {
        super(id);
    }

    /** id */
    public String b() {
        return c();
    }

    /** all replies, oldest first */
    public List<d> a() {
        return replies;
    }

    /** add a user reply */
    public void a(String text) {
        synchronized (replies) {
            replies.add(new d(text, null, "user_reply", System.currentTimeMillis()));
        }
    }

    /** Test hook: a developer reply that the next sync brings. */
    public void replyFromDeveloperForTest(String text) {
        synchronized (replies) {
            arriving.add(new d(text, null, "dev_reply", System.currentTimeMillis()));
        }
    }

    /** sync */
    public void a(final com.umeng.fb.b_2 listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                List<d> sent = new ArrayList<d>();
                List<d> received;
                synchronized (replies) {
                    received = new ArrayList<d>(arriving);
                    arriving.clear();
                    replies.addAll(received);
                    for (d reply : replies) {
                        if ("user_reply".equals(reply.j) && !"sent".equals(reply.l)) {
                            reply.l = "sent";
                            sent.add(reply);
                        }
                    }
                }
                if (listener != null) {
                    listener.onSendUserReply(sent);
                    listener.onReceiveDevReply(received);
                }
            }
        });
    }
}
