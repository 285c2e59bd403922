/*
 * Two tests drive the flower-purchase screen, opened from the Me tab, against one backend that is
 * started once for the class. In the first, the WeChat payment comes back cancelled. The test then
 * checks that the backend's request log holds the payment calls, that the stored order is unpaid
 * and that the user's balance and VIP expiry stay zero. It also checks that the Me tab shows zero
 * flowers after a pause and resume. In the second, the server refuses the order once, and the test
 * checks that no payment request goes out and no activity starts.
 */
package com.belrevex.moca.view.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrevex.moca.stubserver.BackendServer;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.PaySteps;
import com.belrevex.moca.testing.RelationSteps;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.setting.BuyFlowersActivity;
import com.belrevex.moca.view.setting.SettingsActivity;
import com.belrevex.moca.wxapi.WXPayEntryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Buying rules: only a paid order is credited; a refused order never reaches WeChat. */
@RunWith(RobolectricTestRunner.class)
public class BuyRulesTest {
    private static BackendServer backend;

    @BeforeClass
    public static void backend() throws Exception {
        backend = AppRun.backend();
    }

    @Test
    public void aPaymentLeftUnpaidInWeChatCreditsNothing() throws Exception {
        Store.User u = RelationSteps.loggedIn("Unpaid");
        MainActivity main = AppRun.mainScreen();
        SettingsActivity me = PaySteps.meTab(main);
        // Captured before the purchase so it collects the payment broadcasts sent during it;
        // List.of(false) later means exactly one broadcast, reporting failure.
        List<Boolean> told = BuyJobsTest.paymentBroadcasts();
        RelationSteps.tapText(me, "购买鲜花");
        BuyFlowersActivity buy = RelationSteps.open(me, BuyFlowersActivity.class);

        // The log size before the tap marks where this purchase's requests begin, so the later
        // subList holds only them.
        int before = backend.requestLog().size();
        PaySteps.tapPack(buy, 2);
        RelationSteps.open(buy, WXPayEntryActivity.class);
        assertEquals("取消支付", AppRun.toast("取消支付", 15000));
        assertEquals(List.of(false), told);
        // the order went through WeChat's API (its stand-in on the app's server) and is kept unpaid
        List<String> asked = backend.requestLog().subList(before, backend.requestLog().size());
        assertTrue(asked.toString(), asked.containsAll(List.of("moca/pay/getsecret", "weixin/cgi-bin/token",
                "weixin/pay/genprepay", "moca/pay/orderadd")));
        // Reads of the shared store happen under its monitor, as every store access in these tests
        // does.
        synchronized (backend.store()) {
            // findFirst().get() throws if this user has no order, so the test also fails when the
            // order was never recorded.
            Store.Order order = backend.store().orders.values().stream()
                    .filter(o -> o.uid.equals(u.uid)).findFirst().get();
            assertFalse(order.paid);
            assertEquals(0, u.rmb);
            assertEquals(0, u.vipExpire);
        }
        buy.finish();
        // Pausing and resuming the main screen makes the Me tab show a flower count read after the
        // cancelled payment, not the one shown before it.
        AppRun.pauseAndResume(main);
        AppRun.settle(800);
        assertEquals("鲜花0", PaySteps.flowersShown(me));
    }

    @Test
    public void anOrderTheServerRefusesIsNotSentToWeChat() throws Exception {
        RelationSteps.loggedIn("Refused");
        SettingsActivity me = PaySteps.meTab(AppRun.mainScreen());
        RelationSteps.tapText(me, "购买鲜花");
        BuyFlowersActivity buy = RelationSteps.open(me, BuyFlowersActivity.class);

        // The refusal applies only to the next orderadd call; later calls get the server's usual
        // answer.
        backend.answerOnce("moca/pay/orderadd", "{\"result\":-1,\"msg\":\"unknown prepay order\",\"data\":null}");
        // Baselines taken before the tap: a rising toast count shows the refusal was reported, and
        // an unchanged payRequests count shows nothing was passed to WeChat.
        int requests = PaySteps.payRequests();
        int toasts = ShadowToast.shownToastCount();
        PaySteps.tapPack(buy, 0);
        assertTrue(AppRun.until(() -> ShadowToast.shownToastCount() > toasts, 15000));
        AppRun.settle(500);
        assertEquals(requests, PaySteps.payRequests());
        // No started activity on the buy screen means the WeChat payment screen was never opened.
        assertNull(org.robolectric.Shadows.shadowOf(buy).getNextStartedActivity());
    }
}
