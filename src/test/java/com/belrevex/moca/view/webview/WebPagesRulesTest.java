/*
 * Drives the app's web-page screen and the main screen's banner pager against the test backend.
 * The first test sends JSON calls through the page bridge named CallInterface and checks the
 * reply's succes flag for an answered call, a refused one and one with no url. The second seeds
 * two banners into the backend store, taps each one and checks which profile screen it opens and
 * with which id. The backend is fetched once per class and shared by both tests, and the banners
 * added to its store are removed again in a finally block.
 */
package com.belrevex.moca.view.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.BackendServer;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.SystemSteps;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.group.GroupProfileActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Web-page rules: a page's server call through the bridge, answered or refused; banners of other kinds. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesRulesTest {
    /**
     * Set once in servers() before any test runs; both tests read the store and the base url from
     * it.
     */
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
        // The call as a page would make it: a target url plus params, which are a JSON string
        // nested inside the outer JSON and carry this user's uid and a gift of 0.
        String call = new JSONObject().put("url", backend.baseUrl() + "moca/User/UserConfig")
                .put("params", "{\"uid\":\"" + me.uid + "\",\"gift\":\"0\"}").toString();

        JSONObject answer = SystemSteps.callPage(web, R.id.webview, "CallInterface", call, 5000);
        assertEquals(true, answer.get("succes"));
        assertEquals("0", answer.getJSONObject("result").getString("gift"));
        // The user's settings on the backend now hold a gift of 0, so the call reached the server
        // instead of being answered by the screen alone.
        assertEquals("0", me.settings.get("gift"));

        // A refusal with result -3 is set as the answer for UserConfig, and the same call must
        // then come back with succes false.
        backend.answerOnce("moca/User/UserConfig", "{\"result\":-3,\"msg\":\"refused\",\"data\":null}");
        answer = SystemSteps.callPage(web, R.id.webview, "CallInterface", call, 5000);
        assertEquals(false, answer.get("succes"));

        // A call with an empty url also yields succes false, here within a shorter wait of 1000
        // ms.
        answer = SystemSteps.callPage(web, R.id.webview, "CallInterface", "{\"url\":\"\",\"params\":\"{}\"}", 1000);
        assertEquals(false, answer.get("succes"));
    }

    @Test
    public void bannersOpenTheGroupOrThePersonTheyName() throws Exception {
        Map<String, Object> group = new LinkedHashMap<String, Object>();
        group.put("type", 2);
        group.put("title", "A group");
        group.put("group_id", "g42");
        Map<String, Object> person = new LinkedHashMap<String, Object>();
        person.put("type", 6);
        person.put("title", "A person");
        person.put("uid", "u43");
        // The banners are added under the store's own lock, the same lock the finally block takes
        // to remove them.
        synchronized (backend.store()) {
            backend.store().banners.add(group);
            backend.store().banners.add(person);
        }
        try {
            SystemSteps.loggedIn("Clicker");
            MainActivity main = SystemSteps.mainScreen();
            Activity home = main.getLocalActivityManager().getActivity("ganggingTab");
            ViewPager pager = (ViewPager) home.findViewById(R.id.banner_viewPager);
            assertTrue(AppRun.until(() -> pager.getAdapter() != null && pager.getChildCount() == 2, 10000));
            // Maps the class of each opened screen to the id it was given, read from GROUP_UID for
            // a group and from o_uid for a person, so the two checks below hold whichever banner
            // sits first in the pager.
            Map<String, String> opened = new HashMap<String, String>();
            for (int i = 0; i < 2; i++) {
                pager.getChildAt(i).performClick();
                Intent next = SystemSteps.started(main, home, 3000);
                opened.put(next.getComponent().getClassName(),
                        next.hasExtra("GROUP_UID") ? next.getStringExtra("GROUP_UID") : next.getStringExtra("o_uid"));
            }
            assertEquals("g42", opened.get(GroupProfileActivity.class.getName()));
            assertEquals("u43", opened.get(PersonageProfileActivity.class.getName()));
        } finally {
            synchronized (backend.store()) {
                backend.store().banners.remove(group);
                backend.store().banners.remove(person);
            }
        }
    }
}
