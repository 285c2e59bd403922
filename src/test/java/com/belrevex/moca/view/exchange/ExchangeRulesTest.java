/*
 * Checks the gates on exchanging points through the stub backend. An unverified user gets the
 * video-authentication tip and keeps their points. A verified user can buy phone credit only while
 * the balance covers it, and cash needs a bound bank card. ExchangeSteps.loggedIn seeds a user
 * with a points balance and a verified flag, and phoneCredit walks both tests to the phone-credit
 * screen. Balances are read from the store's User objects, so the checks cover the server's
 * numbers as well as the screen's.
 */
package com.belrevex.moca.view.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.ExchangeSteps;
import com.belrevex.moca.testing.RelationSteps;
import com.belrevex.moca.testing.SystemSteps;
import com.belrevex.moca.view.setting.ExchangeActivity;
import com.belrevex.moca.view.setting.ExchangeMoneyActivity;
import com.belrevex.moca.view.setting.ExchangePhoneBillActivity;
import com.belrevex.moca.view.setting.VideoSplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Exchange rules: video authentication first, enough points, a bound card for cash. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeRulesTest {

    /**
     * Starts or reuses the stub backend before any test; each test reaches it again through
     * AppRun.
     */
    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    /**
     * Switches to the money tab, opens phone credit and fills in a phone number, leaving the
     * caller to tap an amount. The settle after the tab click lets the tab change finish before
     * the phone-credit entry is tapped.
     */
    private static ExchangePhoneBillActivity phoneCredit(ExchangeActivity exchange) throws Exception {
        exchange.findViewById(R.id.radiobutton_money).performClick();
        AppRun.settle(200);
        ExchangeSteps.tap(exchange, R.id.exchange_tel);
        ExchangePhoneBillActivity phone = RelationSteps.open(exchange, ExchangePhoneBillActivity.class);
        AppRun.type(phone, R.id.edittext_tel, "13912345678");
        return phone;
    }

    @Test
    public void anUnverifiedUserIsSentToVideoAuthentication() throws Exception {
        // 150 points is more than the 100 the first amount costs, so any refusal here comes from
        // the missing verification.
        Store.User me = ExchangeSteps.loggedIn("Unverified", 150, false);
        ExchangeActivity exchange = ExchangeSteps.exchangeScreen();
        ExchangePhoneBillActivity phone = phoneCredit(exchange);
        ExchangeSteps.tap(phone, R.id.exchange_100);
        // Waits up to 15 s for the latest dialog to carry the video-authentication tip.
        AppRun.until("the video tip", () -> ShadowDialog.getLatestDialog() != null && SystemSteps.texts(
                ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("视频认证通过后才可以兑换"), 15000);
        // Still 150: the refusal spends nothing.
        assertEquals(150, me.integral);

        // The exchange screen shows its note for unverified users; the verified test below asserts
        // the opposite.
        assertTrue(exchange.findViewById(R.id.note_textview).isShown());
        ExchangeSteps.tap(exchange, R.id.requst_video_button);
        // The request button must start the video splash screen; nextStarted waits up to 2 s for
        // that intent.
        Intent next = AppRun.nextStarted(exchange, 2000);
        assertEquals(VideoSplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void noCardNoCashAndNoPointsNoCredit() throws Exception {
        // 199 points: one 100-point exchange leaves 199 − 100 = 99, too few for a second.
        Store.User me = ExchangeSteps.loggedIn("Spender", 199, true);
        ExchangeActivity exchange = ExchangeSteps.exchangeScreen();
        ExchangePhoneBillActivity phone = phoneCredit(exchange);
        assertTrue("verified: no video note", !exchange.findViewById(R.id.note_textview).isShown());
        ExchangeSteps.tap(phone, R.id.exchange_100);
        assertEquals("兑换成功", AppRun.toast("兑换成功", 15000));
        assertEquals(99, me.integral);
        assertEquals("当前积分99", ((TextView) phone.findViewById(R.id.text_integral)).getText().toString());
        // Second tap with 99 points is refused and the balance stays 99.
        ExchangeSteps.tap(phone, R.id.exchange_100);
        assertEquals("积分不够", AppRun.toast("积分不够", 15000));
        assertEquals(99, me.integral);

        // Edited under the store's lock, the same object the backend serves from. Exactly 100
        // points covers the cash amount picked below, so the refusal that follows can only come
        // from the missing card.
        synchronized (AppRun.backend().store()) {
            me.integral = 100;
        }
        AppRun.login(me.phone, "pass");
        ExchangeSteps.tap(exchange, R.id.exchange_money);
        ExchangeMoneyActivity money = RelationSteps.open(exchange, ExchangeMoneyActivity.class);
        // layout_unbind being shown means no card is bound yet.
        AppRun.shows(money, R.id.layout_unbind);
        ExchangeSteps.tap(money, R.id.button_submit);
        // Submitting before any amount is picked only shows a prompt.
        assertEquals("nothing picked yet", "请选择要兑换的金额", AppRun.toast("请选择要兑换的金额", 5000));
        ExchangeSteps.tap(money, R.id.layout_exchange_money);
        // Option 1 is the 100-unit cash amount, as the other exchange test shows on its money
        // screen.
        ExchangeSteps.pick(1);
        ExchangeSteps.tap(money, R.id.button_submit);
        assertEquals("未填写银行卡信息", AppRun.toast("未填写银行卡信息", 15000));
        // No card bound, so the 100 points stay.
        assertEquals(100, me.integral);

        // A fresh exchange screen lists past exchanges, including the phone credit bought above.
        String records = AppRun.texts(ExchangeSteps.exchangeScreen());
        assertTrue(records, records.contains("兑换了 100元话费"));
    }
}
