// Stand-in for Umeng push: the per-app push switch for feedback replies; enable() does nothing, as there is no push cloud.
package com.umeng.message;

import android.content.Context;

public class FeedbackPush {

    private static FeedbackPush instance;

    private FeedbackPush() {
    }

    public static synchronized FeedbackPush getInstance(Context context) {
        if (instance == null) {
            instance = new FeedbackPush();
        }
        return instance;
    }

    public void enable() {
        // there is no push cloud to switch on
    }
}
