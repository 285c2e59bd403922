// Stand-in for the QQ connect SDK: getUserInfo answers (on the main looper) with the profile of the account
// the run set (Tencent.setIdentityForTest) when the token is signed in as that account; otherwise an error.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Tencent.Identity who = Tencent.getIdentity();
                if (who == null || token == null || !token.isSessionValid() || !who.openId.equals(token.getOpenId())) {
                    listener.onError(new UiError(100030, "not signed in", null));
                    return;
                }
                try {
                    JSONObject response = new JSONObject();
                    response.put("ret", 0);
                    response.put("nickname", who.nickname);
                    response.put("gender", who.gender);
                    response.put("figureurl_2", who.avatarUrl);
                    listener.onComplete(response);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }
}
