// Stand-in for the Sina Weibo SDK's UsersAPI: show(uid, listener)
// (users/show) answers on a worker thread with the profile of the account a run set (SsoHandler stand-in's
// setIdentityForTest) when the token is that account's and still valid;
// otherwise with a WeiboException carrying an error JSON.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the users/show reply locally and makes no network request, unlike the Weibo SDK, which
 * fetches the profile from Weibo's servers.
 */
public class UsersAPI {

    private final Oauth2AccessToken token;

    /**
     * Unlike the SDK, this stub ignores the context and app key and keeps only the token.
     */
    public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
        this.token = token;
    }

    /** users/show */
    public void show(final long uid, final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SsoHandler.Identity who = SsoHandler.getIdentity();
                String id = String.valueOf(uid);
                try {
                    if (token == null || !token.isSessionValid()) {
                        listener.onWeiboException(new WeiboException(error("expired_token", 21327)));
                    } else if (who == null || !id.equals(who.uid) || !who.uid.equals(token.getUid())
                            || !who.accessToken.equals(token.getToken())) {
                        listener.onWeiboException(new WeiboException(error("invalid_access_token", 21332)));
                    } else {
                        JSONObject user = new JSONObject();
                        user.put("id", uid);
                        user.put("idstr", id);
                        user.put("screen_name", who.screenName);
                        user.put("gender", who.gender);
                        user.put("location", who.location);
                        user.put("avatar_large", who.avatarLarge);
                        listener.onComplete(user.toString());
                    }
                } catch (JSONException e) {
                    listener.onWeiboException(new WeiboException(e.getMessage()));
                }
            }
        }, "weibo-users-show").start();
    }

    private static String error(String error, int code) throws JSONException {
        return new JSONObject().put("error", error).put("error_code", code).put("request", "/2/users/show.json")
                .toString();
    }
}
