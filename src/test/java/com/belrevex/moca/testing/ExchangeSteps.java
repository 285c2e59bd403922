package com.belrevex.moca.testing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.view.setting.ExchangeActivity;
import com.belrevex.moca.view.setting.SettingsActivity;

import org.junit.Assert;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps of the exchange, rank and runway jobs (J38–J40). */
public final class ExchangeSteps {
    private ExchangeSteps() {
    }

    /** A user with points (video-verified or not), logged in through the app. */
    public static Store.User loggedIn(String nickname, long points, boolean verified) throws Exception {
        Store.User me = RelationSteps.user(nickname);
        synchronized (AppRun.backend().store()) {
            me.integral = points;
            me.isAuth = verified ? 1 : 0;
        }
        AppRun.login(me.phone, "pass");
        return me;
    }

    /** Launcher, main screen, Me tab, its exchange row: the exchange screen. */
    public static ExchangeActivity exchangeScreen() throws Exception {
        AppRun.freshProcess();
        SettingsActivity me = RelationSteps.meTab();
        RelationSteps.tapText(me, me.getString(R.string.me_exchange));
        ExchangeActivity exchange = RelationSteps.open(me, ExchangeActivity.class);
        AppRun.settle(500);
        return exchange;
    }

    /** Backend state: from gave to n flowers (as a flower send does). */
    public static Store.Gift gives(Store.User from, Store.User to, long n) throws Exception {
        Store store = AppRun.backend().store();
        synchronized (store) {
            return store.gave(from.uid, to.uid, n);
        }
    }

    /** In the number picker dialog shown last: picks the value and confirms. */
    public static void pick(int value) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Assert.assertNotNull("no picker shown", dialog);
        NumberPicker picker = find(dialog.getWindow().getDecorView());
        Assert.assertTrue("picker goes up to " + picker.getMaxValue(), value <= picker.getMaxValue());
        picker.setValue(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(100);
    }

    private static NumberPicker find(android.view.View v) {
        if (v instanceof NumberPicker) {
            return (NumberPicker) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                NumberPicker p = find(g.getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /** Taps a view of the screen (ClickFilter passed first) and lets the answer arrive. */
    public static void tap(Activity screen, int id) throws Exception {
        AppRun.tap(screen, id);
        AppRun.settle(800);
    }
}
