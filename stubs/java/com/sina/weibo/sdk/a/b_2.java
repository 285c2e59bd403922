// Stand-in for the Sina Weibo SDK (obfuscated com.sina.weibo.sdk.a.b_2, Oauth2AccessToken): uid, token and expiry time of a sign-in.
package com.sina.weibo.sdk.a;

import android.os.Bundle;
import android.text.TextUtils;

public class b_2 {

    private String uid = "";
    private String token = "";
    private long expiresTime;

    public b_2() {
    }

    /** Parses a sign-in result ("uid", "access_token", "expires_in" in seconds from now). */
    public static b_2 a(Bundle values) {
        b_2 t = new b_2();
        if (values != null) {
            t.b(values.getString("uid", ""));
            t.c(values.getString("access_token", ""));
            String expiresIn = values.getString("expires_in");
            if (!TextUtils.isEmpty(expiresIn)) {
                try {
                    t.a(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L);
                } catch (NumberFormatException e) {
                    t.a(0L);
                }
            }
        }
        return t;
    }

    /** isSessionValid: a token that has not expired. */
    public boolean a() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    /** uid */
    public String c() {
        return uid;
    }

    /** access token */
    public String d() {
        return token;
    }

    /** expiry time in ms */
    public long f() {
        return expiresTime;
    }

    public void b(String uid) {
        this.uid = uid;
    }

    public void c(String token) {
        this.token = token;
    }

    public void a(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
