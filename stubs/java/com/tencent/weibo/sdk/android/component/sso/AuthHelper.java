// Stand-in for the Tencent Weibo SDK: there is no Tencent Weibo app. auth answers (on the main looper)
// onAuthPassed with the identity a run set through setIdentityForTest; without one it answers
// onWeiBoNotInstalled, and the web sign-in (Authorize) then cancels too.
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AuthHelper {

    /** The Tencent Weibo account a run signs in with. */
    public static final class Identity {
        public final String name;
        public final String openId;
        public final String accessToken;
        public final long expiresIn;

        Identity(String name, String openId, String accessToken, long expiresIn) {
            this.name = name;
            this.openId = openId;
            this.accessToken = accessToken;
            this.expiresIn = expiresIn;
        }
    }

    private static volatile Identity identity;
    private static volatile OnAuthListener listener;

    private AuthHelper() {
    }

    /** Test hook: the account the next sign-ins complete with; a null openId clears it. */
    public static void setIdentityForTest(String name, String openId, String accessToken, long expiresInSeconds) {
        identity = openId == null ? null : new Identity(name, openId, accessToken, expiresInSeconds);
    }

    /** The account a run set, or null. */
    public static Identity getIdentity() {
        return identity;
    }

    public static void register(Context context, long appId, String appSecret, OnAuthListener authListener) {
        listener = authListener;
    }

    public static void unregister(Context context) {
        listener = null;
    }

    public static void auth(Context context, String extra) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnAuthListener l = listener;
                if (l == null) {
                    return;
                }
                Identity who = identity;
                if (who == null) {
                    l.onWeiBoNotInstalled();
                    return;
                }
                WeiboToken token = new WeiboToken();
                token.accessToken = who.accessToken;
                token.expiresIn = who.expiresIn;
                token.openID = who.openId;
                l.onAuthPassed(who.name, token);
            }
        });
    }
}
