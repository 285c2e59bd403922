/*
 * Keeps a Weibo OAuth token's uid, access token and expiry time in a private SharedPreferences
 * file, and reads it back or wipes it. All three methods do nothing, or return null, when the
 * context is null.
 */
package com.belrevex.moca.util;

import android.content.Context;
import android.content.SharedPreferences;

/** 
 * 描述:用于存储微博登录用户信息
 * 
 */
public class WeiboTokenStore {
	
    private static final String COOKIE_PREFS_NAME = "com_weibo_sdk_android";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_IN = "expires_in";
    private static final String KEY_UID = "uid";


	/**
	 * 保存Token和Uid
	 * @param context
	 * @param token
	 */
	public static void saveToken(Context context, com.sina.weibo.sdk.auth.Oauth2AccessToken token) {
		if (context == null || token == null) {
			return;
		}

		SharedPreferences prefs = context.getSharedPreferences(COOKIE_PREFS_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
		// commit writes to disk synchronously on the calling thread.
		editor.commit();
	}


	/**
	 * 提取Token和Uid
	 * @param context
	 * @return
	 */
	public static com.sina.weibo.sdk.auth.Oauth2AccessToken loadToken(Context context) {
		if (context == null) {
			return null;
		}

		// A token object is always returned, even when nothing was saved; it then holds "" for uid
		// and token and 0 for expiry.
		com.sina.weibo.sdk.auth.Oauth2AccessToken token = new com.sina.weibo.sdk.auth.Oauth2AccessToken();
		SharedPreferences prefs = context.getSharedPreferences(COOKIE_PREFS_NAME, Context.MODE_APPEND);
		token.setUid(prefs.getString(KEY_UID, ""));
		token.setToken(prefs.getString(KEY_ACCESS_TOKEN, ""));
		token.setExpiresTime(prefs.getLong(KEY_EXPIRES_IN, 0));
		return token;
		
	}


	/**
	 * 清空Token和Uid
	 * @param context
	 */
	public static void clearToken(Context context) {
		if (context == null) {
			return;
		}

		SharedPreferences prefs = context.getSharedPreferences(COOKIE_PREFS_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = prefs.edit();
		// clear removes every key in this preferences file, not only the three written by
		// saveToken.
		editor.clear();
		editor.commit();
	}

}
