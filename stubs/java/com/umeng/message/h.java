// Stand-in for Umeng push (obfuscated com.umeng.message.h): the per-app push switch for feedback replies; a() (switch on) does nothing, as there is no push cloud.
package com.umeng.message;

import android.content.Context;

public class h {

    private static h instance;

    private h() {
    }

    public static synchronized h a(Context context) {
        if (instance == null) {
            instance = new h();
        }
        return instance;
    }

    public void a() {
        // there is no push cloud to switch on
    }
}
