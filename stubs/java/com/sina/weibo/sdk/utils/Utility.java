// Stand-in for the Sina Weibo SDK's Utility: generateGUID() gives a fresh unique id for a share object.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Utility {

    private Utility() {
    }

    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
