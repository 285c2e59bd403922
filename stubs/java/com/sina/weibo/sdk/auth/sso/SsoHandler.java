// Stand-in for the Sina Weibo SDK's SsoHandler: there is no Weibo app.
// authorize(listener) completes (on the main looper) only with the identity a run set through
// setIdentityForTest; without one it reports cancel.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    /** The Weibo account a run signs in with. */
    public static final class Identity {
        public final String uid;
        public final String accessToken;
        public final long expiresInSeconds;
        public final String screenName;
        public final String gender;
        public final String location;
        public final String avatarLarge;

        Identity(String uid, String accessToken, long expiresInSeconds, String screenName, String gender,
                String location, String avatarLarge) {
            this.uid = uid;
            this.accessToken = accessToken;
            this.expiresInSeconds = expiresInSeconds;
            this.screenName = screenName;
            this.gender = gender;
            this.location = location;
            this.avatarLarge = avatarLarge;
        }
    }

    private static volatile Identity identity;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /** Test hook: the account the next sign-ins complete with (gender "m"/"f"); a null uid clears it. */
    public static void setIdentityForTest(String uid, String accessToken, long expiresInSeconds, String screenName,
            String gender, String location, String avatarLarge) {
        identity = uid == null ? null
                : new Identity(uid, accessToken, expiresInSeconds, screenName, gender, location, avatarLarge);
    }

    /** The account a run set, or null. */
    public static Identity getIdentity() {
        return identity;
    }

    public void authorize(final WeiboAuthListener listener) {
        final Identity who = identity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (who == null) {
                    listener.onCancel();
                    return;
                }
                Bundle values = new Bundle();
                values.putString("uid", who.uid);
                values.putString("access_token", who.accessToken);
                values.putString("expires_in", String.valueOf(who.expiresInSeconds));
                listener.onComplete(values);
            }
        });
    }

    /** The stand-in starts no activity, so there is nothing to read back. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
