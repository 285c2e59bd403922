// Stand-in for the Sina Weibo SDK (obfuscated com.sina.weibo.sdk.a.a_2, AuthInfo): the app key, redirect URL and scope of a sign-in (the stand-in needs none of them).
package com.sina.weibo.sdk.a;

import android.content.Context;

public class a_2 {

    public a_2(Context context, String appKey, String redirectUrl, String scope) {
    }
}
