/*
 * Walks purchases through the app's own screens under Robolectric. The user logs in, opens the Me
 * tab and reaches BuyFlowersActivity either directly or through VIPActivity. After a pack is
 * tapped, PaySteps.payInWeChat decides the WeChat result, and WXPayEntryActivity reports it. The
 * tests then check what the backend recorded and what the screens show after a pause and resume.
 * The third test sends a web page's BuyFlower call into the Alipay PayTask, unpaid first and then
 * paid through PayTask.setPaidForTest, and checks the page's answer, the user's rmb and the flower
 * count.
 */
package com.belrevex.moca.view.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alipay.sdk.app.PayTask;
import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.BackendServer;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.PaySteps;
import com.belrevex.moca.testing.RelationSteps;
import com.belrevex.moca.testing.SystemSteps;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.setting.BuyFlowersActivity;
import com.belrevex.moca.view.setting.SettingsActivity;
import com.belrevex.moca.view.vip.VIPActivity;
import com.belrevex.moca.view.webview.WebviewActivity;
import com.belrevex.moca.wxapi.WXPayEntryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Buying flowers from the app's start: Me tab, buy screen (straight or through the VIP screen), a
 * pack, WeChat pay (the stand-in: paid only when the test says so), the backend settling the
 * order, the result on screen; and a web page's purchase through Alipay (its stand-in likewise).
 */
@RunWith(RobolectricTestRunner.class)
public class BuyJobsTest {
    private static BackendServer backend;

    @BeforeClass
    public static void backend() throws Exception {
        // Kept for its base URL, which the web-page test loads.
        backend = AppRun.backend();
    }

    @Test
    public void boughtFlowersReachTheMeTab() throws Exception {
        RelationSteps.loggedIn("Buyer");
        MainActivity main = AppRun.mainScreen();
        SettingsActivity me = PaySteps.meTab(main);
        // The new user starts with 0 flowers, so the later count must equal the pack's size.
        assertEquals("鲜花0", PaySteps.flowersShown(me));
        // Registered before paying so the receiver catches the broadcast of the WeChat outcome.
        List<Boolean> told = paymentBroadcasts();

        RelationSteps.tapText(me, "购买鲜花");
        BuyFlowersActivity buy = RelationSteps.open(me, BuyFlowersActivity.class);
        // Called before tapPack so the payment that the tap starts is answered as paid.
        PaySteps.payInWeChat();
        // tapPack returns the flower count of the first pack, which becomes the expected Me-tab
        // text.
        int flowers = PaySteps.tapPack(buy, 0);
        WXPayEntryActivity answer = RelationSteps.open(buy, WXPayEntryActivity.class);
        assertEquals("支付成功", AppRun.toast("支付成功", 15000));
        assertTrue(AppRun.until(answer::isFinishing, 15000));
        // Exactly one broadcast arrived, and it reported success.
        assertEquals(List.of(true), told);

        buy.finish();
        // The Me tab shows the new count only after the buy screen is finished and the main screen
        // is paused and resumed; the until's result is ignored, so the assert after it reports the
        // value shown.
        AppRun.pauseAndResume(main);
        AppRun.until(() -> ("鲜花" + flowers).equals(PaySteps.flowersShown(me)), 15000);
        assertEquals("鲜花" + flowers, PaySteps.flowersShown(me));
    }

    @Test
    public void aRechargeOfTenYuanOrMoreMakesTheBuyerVip() throws Exception {
        Store.User u = RelationSteps.loggedIn("Vip");
        SettingsActivity me = PaySteps.meTab(AppRun.mainScreen());
        RelationSteps.tapText(me, "会员中心");
        VIPActivity vip = RelationSteps.open(me, VIPActivity.class);
        assertFalse(AppRun.texts(vip).contains("到期时间"));

        RelationSteps.tapText(vip, "开通会员");
        BuyFlowersActivity buy = RelationSteps.open(vip, BuyFlowersActivity.class);
        PaySteps.payInWeChat();
        PaySteps.tapPack(buy, 1); // ¥ 30: three months
        RelationSteps.open(buy, WXPayEntryActivity.class);
        buy.finish();
        AppRun.pauseAndResume(vip);

        // The date part of Store.time, the text before the first space, is what the VIP screen
        // shows.
        String expiry = Store.time(u.vipExpire).split(" ")[0];
        // 89 days is the shortest span of three calendar months (28 + 31 + 30), so a three-month
        // membership must end later than now plus that.
        assertTrue(u.vipExpire > System.currentTimeMillis() + 89L * 24 * 3600 * 1000);
        assertTrue(AppRun.texts(vip),
                AppRun.until(() -> AppRun.texts(vip).contains("您的VIP到期时间为：" + expiry), 15000));
    }

    @Test
    public void aPageBuysFlowersThroughAlipay() throws Exception {
        Store.User u = RelationSteps.loggedIn("Alipayer");
        AppRun.mainScreen();
        WebviewActivity page = AppRun.start(WebviewActivity.class, new Intent()
                .putExtra("url", backend.baseUrl() + "moca/Client/index").putExtra("title", "H5"));
        // The page's request for 20 flowers at amount "6", with its pay parameters passed as an
        // escaped JSON string.
        String buy = "{\"type\":2,\"amount\":\"6\",\"number\":20,\"params\":\"{\\\"partner\\\":\\\"p1\\\"}\"}";

        // PayTask is not yet marked paid, so the page is answered false, the app shows 取消支付 and
        // the user's rmb stays 0.
        assertEquals(false, SystemSteps.pageAnswer(page, R.id.webview, "BuyFlower", buy, 15000));
        assertEquals("取消支付", AppRun.toast("取消支付", 15000));
        assertEquals(0, u.rmb);

        // From here PayTask reports the order paid: the same request answers true, rmb goes to 60
        // and the current user holds 20 flowers.
        PayTask.setPaidForTest(true);
        assertEquals(true, SystemSteps.pageAnswer(page, R.id.webview, "BuyFlower", buy, 15000));
        assertEquals(60, u.rmb);
        assertEquals(20, AppRun.users().getCurrentUser().getFlowerCount());
    }

    /** The payment outcomes the app broadcasts (WXPayEntryActivity's "wx_pay_success"). */
    static List<Boolean> paymentBroadcasts() {
        List<Boolean> told = new ArrayList<Boolean>();
        // Registered on the application and never unregistered, so it records each such broadcast
        // for the rest of the run; a broadcast without the extra counts as false.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getBooleanExtra("wx_pay_success", false));
            }
        }, new IntentFilter("com.belrevex.moca.WxPay_SUCCESS"));
        return told;
    }
}
