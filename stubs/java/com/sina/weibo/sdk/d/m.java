// Stand-in for the Sina Weibo SDK (obfuscated com.sina.weibo.sdk.d.m, its utility): a() gives a fresh unique id for a share object.
package com.sina.weibo.sdk.d;

import java.util.UUID;

public final class m {

    private m() {
    }

    public static String a() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
