// Stand-in for the Tencent Weibo SDK: the web sign-in page. With the identity a run set
// (AuthHelper.setIdentityForTest) it saves the token the way the SDK does and returns RESULT_OK;
// otherwise it returns RESULT_CANCELED. It shows nothing and finishes at once.
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;

public class Authorize extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthHelper.Identity who = AuthHelper.getIdentity();
        if (who == null) {
            setResult(RESULT_CANCELED);
        } else {
            Util.saveSharePersistent(this, "ACCESS_TOKEN", who.accessToken);
            Util.saveSharePersistent(this, "EXPIRES_IN", String.valueOf(who.expiresIn));
            Util.saveSharePersistent(this, "OPEN_ID", who.openId);
            Util.saveSharePersistent(this, "NAME", who.name);
            Util.saveSharePersistent(this, "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
            Util.saveSharePersistent(this, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000L));
            setResult(RESULT_OK);
        }
        finish();
    }
}
