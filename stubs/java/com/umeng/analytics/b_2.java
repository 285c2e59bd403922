// Stand-in for Umeng analytics (obfuscated com.umeng.analytics.b_2, missing from the served 6.0.1 jar): b(context, event) hands on to MobclickAgent.onEvent.
package com.umeng.analytics;

import android.content.Context;

public final class b_2 {

    private b_2() {
    }

    public static void b(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }
}
