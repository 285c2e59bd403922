package com.belrevex.moca.view.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.BackendServer;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.SystemSteps;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J58's rules: a page's server call through the bridge, answered or refused by the backend. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesRulesTest {
    private static BackendServer backend;

    @BeforeClass
    public static void servers() throws Exception {
        backend = AppRun.backend();
    }

    @Test
    public void aPageCallsTheServerThroughTheScreen() throws Exception {
        Store.User me = SystemSteps.loggedIn("Campaigner");
        SystemSteps.mainScreen();
        WebviewActivity web = AppRun.start(WebviewActivity.class, new Intent()
                .putExtra("url", backend.baseUrl() + "moca/Client/index").putExtra("title", "H5"));
        String call = new JSONObject().put("url", backend.baseUrl() + "moca/User/UserConfig")
                .put("params", "{\"uid\":\"" + me.uid + "\",\"gift\":\"0\"}").toString();

        JSONObject answer = SystemSteps.callPage(web, R.id.webview, "CallInterface", call, 5000);
        assertEquals(true, answer.get("succes"));
        assertEquals("0", answer.getJSONObject("result").getString("gift"));
        assertEquals("0", me.settings.get("gift"));

        backend.answerOnce("moca/User/UserConfig", "{\"result\":-3,\"msg\":\"refused\",\"data\":null}");
        answer = SystemSteps.callPage(web, R.id.webview, "CallInterface", call, 5000);
        assertEquals(false, answer.get("succes"));

        answer = SystemSteps.callPage(web, R.id.webview, "CallInterface", "{\"url\":\"\",\"params\":\"{}\"}", 1000);
        assertEquals(false, answer.get("succes"));
    }
}
