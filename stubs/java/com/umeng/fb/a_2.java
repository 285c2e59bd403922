// Stand-in for Umeng feedback (obfuscated com.umeng.fb.a_2, the feedback agent): conversations and the
// user info live in this process only; there is no feedback server to send them to.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.a.b_2;
import com.umeng.fb.a.f;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class a_2 {

    private static final Map<String, b_2> CONVERSATIONS = new HashMap<String, b_2>();
    private static f userInfo;

    public a_2(Context context) {
    }

    /** the conversation with this id, or null */
    public b_2 a(String id) {
        synchronized (CONVERSATIONS) {
            return CONVERSATIONS.get(id);
        }
    }

    /** a new conversation */
    public b_2 b() {
        b_2 conversation = new b_2(UUID.randomUUID().toString());
        synchronized (CONVERSATIONS) {
            CONVERSATIONS.put(conversation.b(), conversation);
        }
        return conversation;
    }

    /** the user info set with a(f), or null */
    public f d() {
        synchronized (a_2.class) {
            return userInfo;
        }
    }

    public void a(f info) {
        synchronized (a_2.class) {
            userInfo = info;
        }
    }

    /** update the user info on the feedback server: there is none, so nothing is sent */
    public boolean k() {
        return false;
    }

    /** sync every conversation (their waiting user replies count as sent) */
    public void g() {
        synchronized (CONVERSATIONS) {
            for (b_2 conversation : CONVERSATIONS.values()) {
                conversation.a((com.umeng.fb.b_2) null);
            }
        }
    }
}
