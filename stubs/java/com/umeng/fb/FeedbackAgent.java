// Stand-in for Umeng feedback's FeedbackAgent: conversations and the user info live in this process only;
// there is no feedback server to send them to.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FeedbackAgent {

    private static final Map<String, Conversation> CONVERSATIONS = new HashMap<String, Conversation>();
    private static UserInfo userInfo;

    public FeedbackAgent(Context context) {
    }

    /** null when there is none with this id */
    public Conversation getConversationById(String id) {
        synchronized (CONVERSATIONS) {
            return CONVERSATIONS.get(id);
        }
    }

    /** There is none from before in this process, so each call starts a new one. */
    public Conversation getDefaultConversation() {
        Conversation conversation = new Conversation(UUID.randomUUID().toString());
        synchronized (CONVERSATIONS) {
            CONVERSATIONS.put(conversation.getId(), conversation);
        }
        return conversation;
    }

    /** null until one is set */
    public UserInfo getUserInfo() {
        synchronized (FeedbackAgent.class) {
            return userInfo;
        }
    }

    public void setUserInfo(UserInfo info) {
        synchronized (FeedbackAgent.class) {
            userInfo = info;
        }
    }

    /** There is no feedback server, so nothing is sent. */
    public boolean updateUserInfo() {
        return false;
    }

    /** Syncs every conversation (their waiting user replies count as sent). */
    public void sync() {
        synchronized (CONVERSATIONS) {
            for (Conversation conversation : CONVERSATIONS.values()) {
                conversation.sync((SyncListener) null);
            }
        }
    }
}
