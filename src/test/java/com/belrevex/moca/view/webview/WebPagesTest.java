/*
 * Checks that a banner of type 1 in the backend store leads from the main screen's home tab to the
 * web-page screen showing its url. The test first serves an HTML file from the backend and adds
 * the banner. It then logs in, waits for the pager to show exactly one page, taps it and opens the
 * started intent. Last, it checks the loaded url, the visible text and a direct fetch of that url.
 * The banner is removed in the finally block so that it does not stay in the store.
 */
package com.belrevex.moca.view.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.BackendServer;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.SystemSteps;
import com.belrevex.moca.view.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Web pages served by the backend stand-in, opened by the main screen's banners. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private static BackendServer backend;

    @BeforeClass
    public static void servers() throws Exception {
        backend = AppRun.backend();
    }

    @Test
    public void aBannerOpensItsCampaignPage() throws Exception {
        backend.putFile("h5/spring.html", "text/html; charset=utf-8",
                "<html><body>Spring campaign</body></html>".getBytes(StandardCharsets.UTF_8));
        // Only url is checked below; image, share_url and share_text are set but never asserted
        // on.
        Map<String, Object> banner = new LinkedHashMap<String, Object>();
        banner.put("type", 1);
        banner.put("title", "Spring campaign");
        banner.put("image", backend.baseUrl() + "h5/spring.png");
        banner.put("url", backend.baseUrl() + "h5/spring.html");
        banner.put("share_url", backend.baseUrl() + "h5/spring.html?share=1");
        banner.put("share_text", "Join the spring campaign");
        synchronized (backend.store()) {
            backend.store().banners.add(banner);
        }
        try {
            SystemSteps.loggedIn("Browser");
            MainActivity main = SystemSteps.mainScreen();
            Activity home = main.getLocalActivityManager().getActivity("ganggingTab");
            assertNotNull("the main screen shows no home tab", home);
            ViewPager pager = (ViewPager) home.findViewById(R.id.banner_viewPager);
            // Waits for an adapter count of 1 and a single laid-out child, so that getChildAt(0)
            // below is this banner's page.
            assertTrue("no banner shown", AppRun.until(() -> pager.getAdapter() != null
                    && pager.getAdapter().getCount() == 1 && pager.getChildCount() == 1, 10000));
            pager.getChildAt(0).performClick();
            // The intent the tap started, looked up from the main screen and its home tab and
            // waited for up to 3000 ms.
            Intent page = SystemSteps.started(main, home, 3000);
            assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());

            WebviewActivity web = SystemSteps.open(page);
            assertTrue(AppRun.texts(web).contains("Spring campaign"));
            String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
            assertEquals(backend.baseUrl() + "h5/spring.html", url);
            // Fetching the url directly confirms that the backend serves the same page the screen
            // loaded.
            assertTrue(SystemSteps.fetch(url).contains("Spring campaign"));
        } finally {
            synchronized (backend.store()) {
                backend.store().banners.remove(banner);
            }
        }
    }
}
