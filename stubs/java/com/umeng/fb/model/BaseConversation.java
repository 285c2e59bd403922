// Stand-in for Umeng feedback (older model API): a conversation with an id; there is no feedback
// server, so a sync answers on the main looper with no sent and no new developer replies.
package com.umeng.fb.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BaseConversation {

    /** Sync listener of the older model API. */
    public interface ReplyListener {
        void onSendUserReply(List<Reply> replies);

        void onReceiveDevReply(List<DevReply> replies);
    }

    protected static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String id;

    public BaseConversation(Context context) {
        this(UUID.randomUUID().toString());
    }

    protected BaseConversation(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void sync(final ReplyListener listener) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onSendUserReply(new ArrayList<Reply>());
                listener.onReceiveDevReply(new ArrayList<DevReply>());
            }
        });
    }
}
