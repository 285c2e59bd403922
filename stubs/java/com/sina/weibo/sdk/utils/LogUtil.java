// Stand-in for the Sina Weibo SDK's log helper LogUtil: d(tag, msg) logs at debug level.
package com.sina.weibo.sdk.utils;

import android.util.Log;

public final class LogUtil {

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
