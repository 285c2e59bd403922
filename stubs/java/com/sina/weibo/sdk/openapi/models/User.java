// Stand-in for the Sina Weibo SDK's User: a user parsed from its JSON;
// gender is "m", "f" or "n".
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public String screen_name;
    public String location;
    public String gender;
    public String avatar_large;

    /** null when the text is not a user object */
    public static User parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            User user = new User();
            user.screen_name = o.optString("screen_name", "");
            user.location = o.optString("location", "");
            user.gender = o.optString("gender", "");
            user.avatar_large = o.optString("avatar_large", "");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
