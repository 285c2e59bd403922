// Stand-in for Umeng feedback's Conversation: a conversation kept in memory.
// addUserReply adds a user reply; a sync marks the waiting user replies sent and reports them,
// then reports the developer replies that arrived since the last sync (there is no feedback server: only
// those a run gave with replyFromDeveloperForTest).
package com.umeng.fb.model;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;

public class Conversation extends BaseConversation {

    private final List<Reply> replies = new ArrayList<Reply>();
    private final List<Reply> arriving = new ArrayList<Reply>();
    public Conversation(String id) {
        super(id);
    }

    /** Oldest first. */
    public List<Reply> getReplyList() {
        return replies;
    }

    public void addUserReply(String text) {
        synchronized (replies) {
            replies.add(new Reply(text, null, "user_reply", System.currentTimeMillis()));
        }
    }

    /** Test hook: a developer reply that the next sync brings. */
    public void replyFromDeveloperForTest(String text) {
        synchronized (replies) {
            arriving.add(new Reply(text, null, "dev_reply", System.currentTimeMillis()));
        }
    }

    public void sync(final SyncListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                List<Reply> sent = new ArrayList<Reply>();
                List<Reply> received;
                synchronized (replies) {
                    received = new ArrayList<Reply>(arriving);
                    arriving.clear();
                    replies.addAll(received);
                    for (Reply reply : replies) {
                        if ("user_reply".equals(reply.type) && !"sent".equals(reply.status)) {
                            reply.status = "sent";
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
