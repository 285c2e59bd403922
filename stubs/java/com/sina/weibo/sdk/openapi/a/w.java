// Stand-in for the Sina Weibo SDK (obfuscated com.sina.weibo.sdk.openapi.a.w, User): a user parsed from
// its JSON; c = screen_name, g = location, n = gender ("m"/"f"/"n"), B = avatar_large.
package com.sina.weibo.sdk.openapi.a;

import org.json.JSONException;
import org.json.JSONObject;

public class w {

    public String c;
    public String g;
    public String n;
    public String B;

    /** null when the text is not a user object */
    public static w a(String json) {
        try {
            JSONObject o = new JSONObject(json);
            w user = new w();
            user.c = o.optString("screen_name", "");
            user.g = o.optString("location", "");
            user.n = o.optString("gender", "");
            user.B = o.optString("avatar_large", "");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
