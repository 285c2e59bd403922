package com.belrevex.moca.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.NumberPicker;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.paodao.PaoDaoWindow;
import com.belrevex.moca.paodao.RPCServer;
import com.belrevex.moca.stubserver.ExchangeApi;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.view.setting.ExchangeActivity;
import com.belrevex.moca.view.setting.SettingsActivity;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Steps shared by the exchange, rank and runway tests. */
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
        AppRun.loaded();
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

    /** A new app process on a phone on Wi-Fi: no runway line shown yet (the channel starts only on Wi-Fi). */
    public static void freshRunway() {
        PaoDaoWindow.release();
        PaoDaoWindow.contentLayout = null;
        MainApplication.isPaoDaoShown = false;
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The system runs the RPC service the app asked for (startService), as Android would. */
    public static ServiceController<RPCServer> runwayService() throws Exception {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (RPCServer.class.getName().equals(started.getComponent().getClassName())) {
                ServiceController<RPCServer> service = Robolectric.buildService(RPCServer.class, started).create();
                Assert.assertTrue("no subscription", AppRun.rpc().awaitSubscription("w.0", 20000));
                return service;
            }
        }
        throw new AssertionError("the app started no RPC service");
    }

    /** The backend publishes this week's national boards (wealth, charm) on the RPC channel. */
    public static void publishBoards() throws Exception {
        Store store = AppRun.backend().store();
        for (String topic : new String[] { "w.0", "c.0" }) {
            String value;
            synchronized (store) {
                value = ExchangeApi.board(store, topic);
            }
            AppRun.rpc().push(topic, value);
        }
    }

    /** The phone's call state changes (TelephonyManager.CALL_STATE_*) and the system says so. */
    public static void callState(int state) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, "13700000000");
        String extra = state == TelephonyManager.CALL_STATE_RINGING ? TelephonyManager.EXTRA_STATE_RINGING
                : state == TelephonyManager.CALL_STATE_OFFHOOK ? TelephonyManager.EXTRA_STATE_OFFHOOK
                : TelephonyManager.EXTRA_STATE_IDLE;
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extra)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13700000000"));
        AppRun.idle(50);
    }

    /** The phone is in this city (its location fix names the city and its code), as the app starts. */
    public static void phoneIn(String city, String cityCode) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String p : new String[] { android.location.LocationManager.NETWORK_PROVIDER, android.location.LocationManager.GPS_PROVIDER }) {
            android.location.Location l = new android.location.Location(p);
            l.setLatitude(30.27);
            l.setLongitude(120.15);
            l.setAccuracy(20);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            android.os.Bundle extras = new android.os.Bundle();
            extras.putString("city", city);
            extras.putString("citycode", cityCode);
            l.setExtras(extras);
            shadowOf(lm).setProviderEnabled(p, true);
            shadowOf(lm).simulateLocation(l);
        }
    }
}
