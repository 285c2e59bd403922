// Stand-in for the QQ connect SDK: there is no QQ app. login completes only with the identity a run set
// through setIdentityForTest; without one it reports cancel. shareToQzone records the bundle and reports
// success. Every answer comes on the main looper.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Tencent {

    /** The QQ account a run signs in with. */
    public static final class Identity {
        public final String openId;
        public final String accessToken;
        public final String nickname;
        public final String gender;
        public final String avatarUrl;

        Identity(String openId, String accessToken, String nickname, String gender, String avatarUrl) {
            this.openId = openId;
            this.accessToken = accessToken;
            this.nickname = nickname;
            this.gender = gender;
            this.avatarUrl = avatarUrl;
        }
    }

    private static final long EXPIRES_IN_SECONDS = 90L * 24 * 3600;
    private static final List<Bundle> QZONE_SHARED = new ArrayList<Bundle>();
    private static volatile Identity identity;

    private final QQToken token;
    private final Handler main = new Handler(Looper.getMainLooper());

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Test hook: the account the next sign-ins complete with; a null openId clears it. */
    public static void setIdentityForTest(String openId, String accessToken, String nickname, String gender,
            String avatarUrl) {
        identity = openId == null ? null : new Identity(openId, accessToken, nickname, gender, avatarUrl);
    }

    /** The account a run set, or null. */
    public static Identity getIdentity() {
        return identity;
    }

    /** Test hook: the bundles shared to Qzone so far, oldest first. */
    public static List<Bundle> getQzoneSharedForTest() {
        synchronized (QZONE_SHARED) {
            return new ArrayList<Bundle>(QZONE_SHARED);
        }
    }

    public QQToken getQQToken() {
        return token;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void login(Fragment fragment, String scope, final IUiListener listener) {
        final Identity who = identity;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (who == null) {
                    listener.onCancel();
                    return;
                }
                token.setOpenId(who.openId);
                token.setAccessToken(who.accessToken, String.valueOf(EXPIRES_IN_SECONDS));
                try {
                    JSONObject response = new JSONObject();
                    response.put("ret", 0);
                    response.put("openid", who.openId);
                    response.put("access_token", who.accessToken);
                    response.put("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
                    listener.onComplete(response);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, "0");
    }

    public void shareToQzone(Activity activity, Bundle params, final IUiListener listener) {
        synchronized (QZONE_SHARED) {
            QZONE_SHARED.add(new Bundle(params));
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    try {
                        listener.onComplete(new JSONObject().put("ret", 0));
                    } catch (JSONException e) {
                        listener.onError(new UiError(-1, e.getMessage(), null));
                    }
                }
            }
        });
    }
}
