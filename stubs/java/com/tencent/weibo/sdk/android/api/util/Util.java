// Stand-in for the Tencent Weibo SDK: the SDK config (config.properties from the class path if a run puts
// one there, else APP_KEY "0" and an empty APP_KEY_SEC: no app registered) and the SDK's own preferences.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Util {

    private static final String PREFS = "tencent_weibo_sdk";
    private static Properties config;

    private Util() {
    }

    public static synchronized Properties getConfig() {
        if (config == null) {
            Properties p = new Properties();
            p.setProperty("APP_KEY", "0");
            p.setProperty("APP_KEY_SEC", "");
            InputStream in = Util.class.getResourceAsStream("/config.properties");
            if (in != null) {
                try {
                    p.load(in);
                } catch (IOException e) {
                    // keep the placeholders
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            config = p;
        }
        return config;
    }

    public static String getSharePersistent(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveSharePersistent(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
