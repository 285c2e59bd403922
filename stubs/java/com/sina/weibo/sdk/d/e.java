// Stand-in for the Sina Weibo SDK (obfuscated com.sina.weibo.sdk.d.e, its log helper): b(tag, msg) logs at debug level.
package com.sina.weibo.sdk.d;

import android.util.Log;

public final class e {

    private e() {
    }

    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }
}
