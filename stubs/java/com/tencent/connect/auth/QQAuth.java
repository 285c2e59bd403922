// Stand-in for the QQ connect SDK: holds the app's QQToken (not signed in; sign-in goes through Tencent.login).
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

    private final QQToken token;

    private QQAuth(String appId) {
        token = new QQToken(appId);
    }

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth(appId);
    }

    public QQToken getQQToken() {
        return token;
    }
}
