// Stand-in for Umeng feedback (older model API, obfuscated com.umeng.fb.model.b): a conversation with an id;
// there is no feedback server, so a sync (a) answers on the main looper with no sent and no new developer replies.
package com.umeng.fb.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class b {

    /** Sync listener: a = user replies sent, b = developer replies received. */
    public interface c {
        void a(List<Reply> replies);

        void b(List<com.umeng.fb.model.c> replies);
    }

    protected static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String id;

    public b(Context context) {
        this(UUID.randomUUID().toString());
    }

    protected b(String id) {
        this.id = id;
    }

    /** id */
    public String c() {
        return id;
    }

    /** sync */
    public void a(final c listener) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new ArrayList<Reply>());
                listener.b(new ArrayList<com.umeng.fb.model.c>());
            }
        });
    }
}
