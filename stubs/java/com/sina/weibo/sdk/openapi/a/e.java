// Stand-in for the Sina Weibo SDK (obfuscated com.sina.weibo.sdk.openapi.a.e, ErrorInfo): an API error parsed from its JSON.
package com.sina.weibo.sdk.openapi.a;

import org.json.JSONException;
import org.json.JSONObject;

public class e {

    private String error;
    private String error_code;
    private String request;

    public static e a(String json) {
        e info = new e();
        if (json == null) {
            return info;
        }
        try {
            JSONObject o = new JSONObject(json);
            info.error = o.optString("error");
            info.error_code = o.optString("error_code");
            info.request = o.optString("request");
        } catch (JSONException ex) {
            info.error = json;
        }
        return info;
    }

    @Override
    public String toString() {
        return "error: " + error + ", error_code: " + error_code + ", request: " + request;
    }
}
