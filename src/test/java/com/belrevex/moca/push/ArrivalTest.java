/*
 * Covers two ways into the app from outside: a tapped banner push that opens a web page, and a
 * share to WeChat whose answer comes back through WXEntryActivity. Both tests start from a
 * signed-in user on MainActivity via SystemSteps, with the backend started once for the class. The
 * share test uses the SDK's test hooks to mark the share as done and to read the requests the app
 * sent.
 */
package com.belrevex.moca.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.BackendServer;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.SystemSteps;
import com.belrevex.moca.util.ShareHelper;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.setting.SettingPersonalActivity;
import com.belrevex.moca.view.setting.ShareActivity;
import com.belrevex.moca.view.webview.WebviewActivity;
import com.belrevex.moca.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Arriving in the app from a push notification and from WeChat. */
@RunWith(RobolectricTestRunner.class)
public class ArrivalTest {
    private static BackendServer backend;

    @BeforeClass
    public static void servers() throws Exception {
        backend = AppRun.backend();
    }

    @Test
    public void aTappedBannerPushOpensItsPage() throws Exception {
        SystemSteps.loggedIn("Pushed");
        MainActivity main = SystemSteps.mainScreen();
        // The page is served by the local backend, so both the screen's title and the page body
        // can be checked.
        String url = backend.baseUrl() + "faq/faq-mobile1.html";
        SystemSteps.tapPush(main, "{\"type\":5,\"url\":\"" + url + "\",\"title\":\"Questions\"}");

        Intent page = SystemSteps.started(main, main, 15000);
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        WebviewActivity web = SystemSteps.open(page);
        // The payload's title shows on the web screen; the page body is read over HTTP with fetch
        // and checked on its own.
        assertTrue(AppRun.texts(web).contains("Questions"));
        assertTrue(SystemSteps.fetch(url).contains("Questions and answers."));
    }

    @Test
    public void sharingTheAppComesBackFromWeChatAsShared() throws Exception {
        SystemSteps.loggedIn("Sharer");
        MainActivity main = SystemSteps.mainScreen();
        SettingPersonalActivity personal = SystemSteps.open(SystemSteps.openPersonalSettings(main));
        ShareActivity share = SystemSteps.open(SystemSteps.tapRow(personal, R.string.sp_share));
        GridView grid = (GridView) share.findViewById(R.id.grid_view);
        // Makes the SDK answer the share as successful.
        WXAPIFactory.setSharedForTest(true);
        // Grid position 1 is WeChat moments, which the scene assertion below confirms.
        grid.performItemClick(grid.getChildAt(1), 1, 1); // WeChat moments

        List<BaseReq> sent = WXAPIFactory.getSentRequests();
        // The newest request sent is the share just made: its scene must be the timeline and its
        // web page the app's share URL.
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(sent.size() - 1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(ShareHelper.SHARE_URL, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The SDK's answer arrives as a start of WXEntryActivity, which is then opened to handle
        // it.
        Intent back = shadowOf(share).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), back.getComponent().getClassName());
        WXEntryActivity entry = SystemSteps.open(back);
        // The entry screen shows the success toast and then finishes itself, awaited for up to 15
        // s.
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.until(entry::isFinishing, 15000));
    }
}
