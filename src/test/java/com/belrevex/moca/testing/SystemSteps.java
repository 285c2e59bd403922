package com.belrevex.moca.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.SplashActivity;

import org.robolectric.Robolectric;

/** Steps shared by the settings and system-entry tests: a logged-in start, the Me tab, taps. */
public final class SystemSteps {
    private SystemSteps() {
    }

    /** A new backend user, logged in through the app. */
    public static Store.User loggedIn(String nickname) throws Exception {
        Store.User u = AppRun.newUser(nickname, "secret1");
        synchronized (AppRun.backend().store()) {
            // a finished profile: the launcher sends a user without photos to complete it first
            u.album.add("album/" + u.uid + "/1.jpg");
        }
        AppRun.login(u.phone, "secret1");
        return u;
    }

    /** Launcher → main screen. */
    public static MainActivity mainScreen() throws Exception {
        // the app counts its started activities from its Application's first use (one per test here)
        com.belrevex.moca.core.AppState.isAppForeground(org.robolectric.RuntimeEnvironment.getApplication());
        org.robolectric.android.controller.ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class, new Intent()).setup();
        Intent next = AppRun.nextStarted(splash.get(), 30000);
        assertNotNull("the launcher handed on to no screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        splash.pause().stop();
        AppRun.settle(300);
        return main.get();
    }

    private static org.robolectric.android.controller.ActivityController<MainActivity> main;

    /** The user leaves the app: the main screen (the last started) goes to the background. */
    public static void leaveApp() {
        main.pause().stop();
        AppRun.idle(50);
    }

    /** Main screen → Me tab → its title's right button ("settings"): the started intent. */
    public static Intent openPersonalSettings(MainActivity main) throws Exception {
        main.findViewById(R.id.radioTabSettings).performClick();
        AppRun.settle(200);
        Activity me = main.getLocalActivityManager().getActivity("settingsTab");
        assertNotNull("the Me tab shows no screen", me);
        me.findViewById(R.id.tv_right).performClick();
        return started(main, me, 2000);
    }

    /** Clicks the view of the activity and returns the intent of the screen it starts. */
    public static Intent click(Activity activity, int id) throws Exception {
        View v = activity.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        return started(activity, activity, 15000);
    }

    /** Taps the row (first clickable ancestor) showing the string and returns what it starts. */
    public static Intent tapRow(Activity activity, int stringId) throws Exception {
        String text = activity.getString(stringId);
        View label = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no row shows " + text, label);
        View row = label;
        while (!row.isClickable() && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        row.performClick();
        return started(activity, activity, 15000);
    }

    /** Taps the first clickable view showing the text (or holding the view that does). */
    public static void tapText(View root, String text) {
        View v = find(root, text);
        assertNotNull("nothing shows " + text, v);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppRun.idle(50);
    }

    /** The texts shown under the view, one per line. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0) {
            out.append(((android.widget.TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static View find(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The next screen started by the activity (a tab's activity starts through its parent). */
    public static Intent started(Activity parent, Activity activity, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            AppRun.idle(20);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null && parent != activity) {
                next = shadowOf(parent).getNextStartedActivity();
            }
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** The next screen started from outside an activity (a service, a receiver). */
    public static Intent startedByApp(long timeoutMillis) throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            AppRun.idle(20);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** The body of a GET of the url (a page the backend stand-in serves); fails on another status. */
    public static String fetch(String url) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        try {
            assertEquals("GET " + url, 200, c.getResponseCode());
            java.io.InputStream in = c.getInputStream();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }

    /**
     * A tap on a push notification carrying the content, delivered as the Xiaomi push stand-in
     * delivers: a broadcast to the app's receiver (a notification message, pass-through 0).
     */
    public static void tapPush(Activity context, String content) {
        Intent push = new Intent(com.xiaomi.mipush.sdk.PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        push.setPackage(context.getPackageName());
        push.putExtra(com.xiaomi.mipush.sdk.PushMessageReceiver.EXTRA_KIND,
                com.xiaomi.mipush.sdk.PushMessageReceiver.KIND_CLICKED);
        push.putExtra(com.xiaomi.mipush.sdk.PushMessageReceiver.EXTRA_PAYLOAD,
                new com.xiaomi.mipush.sdk.MiPushMessage(content, "title", "description", 0));
        context.sendBroadcast(push);
        AppRun.idle(100);
    }

    /**
     * A call of the loaded page to the web screen's bridge handler (as the page script sends it);
     * returns the answer (a JSON text) given to the page's callback, or null when none came in time.
     */
    public static org.json.JSONObject callPage(Activity screen, int webViewId, String handler, String dataJson,
            long timeoutMillis) throws Exception {
        Object answer = pageAnswer(screen, webViewId, handler, dataJson, timeoutMillis);
        return answer == null ? null : new org.json.JSONObject(answer.toString());
    }

    /** As callPage, the answer as the page gets it (a JSON text, or e.g. a boolean); null when none came. */
    public static Object pageAnswer(Activity screen, int webViewId, String handler, String dataJson,
            long timeoutMillis) throws Exception {
        android.webkit.WebView page = (android.webkit.WebView) screen.findViewById(webViewId);
        org.robolectric.shadows.ShadowWebView shadow = shadowOf(page);
        shadow.getWebViewClient().onPageFinished(page, shadow.getLastLoadedUrl());
        String callbackId = "cb_" + handler + "_" + System.nanoTime();
        Object bridge = shadow.getJavascriptInterface("_WebViewJavascriptBridge");
        ((com.belrevex.moca.view.webview.WVJBWebViewClient.JsBridge) bridge)._handleMessageFromJs(
                new org.json.JSONObject().put("handlerName", handler).put("callbackId", callbackId)
                        .put("data", dataJson == null ? org.json.JSONObject.NULL : new org.json.JSONObject(dataJson))
                        .toString());
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            AppRun.idle(20);
            String js = shadow.getLastEvaluatedJavascript();
            if (js != null && js.contains(callbackId)) {
                String arg = js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'));
                org.json.JSONObject response = new org.json.JSONObject(
                        (String) new org.json.JSONObject("{\"s\":" + arg + "}").get("s"));
                return response.get("responseData");
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Starts the screen an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        assertNotNull("no screen was started", intent);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, intent).setup().get();
        AppRun.settle(200);
        return a;
    }
}
