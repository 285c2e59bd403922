/*
 * Follows one user from 400 points through two exchanges on the stub backend. First 100 flowers
 * cost 300 points, then a bank card is bound and the remaining 100 points become 100 in cash. Each
 * step checks both the screen text and the store's User fields, so screen and server must agree.
 * The money screen stays open under the bind screen and is paused and resumed before the bound
 * card is checked. Finally a fresh exchange screen's records list the cash exchange, and tapping
 * that row opens the user's own profile.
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
import com.belrevex.moca.view.setting.BindBankCardActivity;
import com.belrevex.moca.view.setting.ExchangeActivity;
import com.belrevex.moca.view.setting.ExchangeMoneyActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Points become flowers, then cash to a newly bound bank card, which the records show. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    /**
     * Reads a TextView's text by id; a view of another type would throw ClassCastException.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void pointsBecomeFlowersAndCashOnABoundCard() throws Exception {
        Store.User me = ExchangeSteps.loggedIn("Cashier", 400, true);
        ExchangeActivity exchange = ExchangeSteps.exchangeScreen();
        assertEquals("400", text(exchange, R.id.text_integral));
        // 400 points at 3 per flower gives 400 / 3 = 133.33, shown as 133.
        assertEquals("133", text(exchange, R.id.text_flower));

        ExchangeSteps.tap(exchange, R.id.layout_exchange_flower);
        // 100 flowers cost 100 × 3 = 300 points, leaving 400 − 300 = 100.
        ExchangeSteps.pick(100);
        ExchangeSteps.tap(exchange, R.id.button_submit);
        assertEquals("积分换花成功", AppRun.toast("积分换花成功", 15000));
        assertEquals(100, me.integral);
        assertEquals("100 flowers at 3 each", 300, me.rmb);
        assertEquals("100", text(exchange, R.id.text_integral));

        exchange.findViewById(R.id.radiobutton_money).performClick();
        AppRun.settle(200);
        ExchangeSteps.tap(exchange, R.id.exchange_money);
        ExchangeMoneyActivity money = RelationSteps.open(exchange, ExchangeMoneyActivity.class);
        // layout_unbind shown: no card is bound yet, and tapping it opens the bind screen.
        AppRun.shows(money, R.id.layout_unbind);
        ExchangeSteps.tap(money, R.id.layout_unbind);
        BindBankCardActivity bind = RelationSteps.open(money, BindBankCardActivity.class);
        AppRun.type(bind, R.id.edittext_card_number, "6222020200112233446");
        AppRun.type(bind, R.id.edittext_card_name, "张三");
        AppRun.type(bind, R.id.edittext_card_id, "11010519491231002X");
        AppRun.type(bind, R.id.edittext_card_phone, "13812345678");
        ExchangeSteps.tap(bind, R.id.bind_card_save);
        assertEquals("添加成功", AppRun.toast("添加成功", 15000));
        // Saving closes the bind screen and stores the card under the user's uid.
        assertTrue(bind.isFinishing());
        assertEquals("6222020200112233446", AppRun.backend().store().bankCards.get(me.uid).card);

        AppRun.pauseAndResume(money);
        AppRun.shows(money, R.id.layout_bind);
        // The bound card is shown by its last four digits, 3446.
        assertEquals("尾号：3446", text(money, R.id.text_card_number));
        ExchangeSteps.tap(money, R.id.layout_exchange_money);
        ExchangeSteps.pick(1);
        // Option 1 is 100 in cash, which takes all 100 remaining points.
        assertEquals("100", text(money, R.id.text_money));
        ExchangeSteps.tap(money, R.id.button_submit);
        // The money screen's own balance reaching 0 marks the exchange as done.
        assertTrue(AppRun.until(() -> "0".equals(text(money, R.id.text_integral)), 15000));
        assertEquals(0, me.integral);

        ExchangeActivity again = ExchangeSteps.exchangeScreen();
        String records = AppRun.texts(again);
        // The records show the nickname on its own line and the cash exchange.
        assertTrue(records, records.contains("Cashier\n") && records.contains("兑换了 100元现金"));
        RelationSteps.tapRow(again, "兑换了 100元现金");
        Intent profile = AppRun.nextStarted(again, 2000);
        assertEquals(PersonageProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The opened profile is the exchanger's own, passed as the o_uid extra.
        assertEquals(me.uid, profile.getStringExtra("o_uid"));
    }
}
