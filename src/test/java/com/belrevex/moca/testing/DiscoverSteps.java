package com.belrevex.moca.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.view.MainActivity;

import org.robolectric.RuntimeEnvironment;

/**
 * Steps shared by the discover tests (nearby users and groups, encounters, video users,
 * recommendations, the nearby map): the app's start as a user, its tabs, the phone's position.
 */
public final class DiscoverSteps {
    private static final java.util.concurrent.atomic.AtomicInteger places = new java.util.concurrent.atomic.AtomicInteger();

    private DiscoverSteps() {
    }

    /** A backend user of the given sex (1 man, 0 woman) standing at lat/lng (0,0: nowhere). */
    public static Store.User user(String nickname, int sex, double lat, double lng) throws Exception {
        Store.User u = AppRun.newUser(nickname, "pass");
        synchronized (AppRun.backend().store()) {
            u.sex = sex;
            u.lat = lat;
            u.lng = lng;
            u.birthday = "1995-05-05";
            // a finished profile: the launcher sends a user without photos to complete it first
            u.album.add("album/" + u.uid + "/1.jpg");
        }
        return u;
    }

    /** A place of its own for each test (users of other tests stay far away): lat, lng. */
    public static double[] place() {
        int n = places.incrementAndGet();
        return new double[] {10.0 + n, 100.0 + n};
    }

    /** The phone's position, as Android's LocationManager gives it to whoever asks. */
    public static void phoneAt(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String p : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            Location l = new Location(p);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setAccuracy(20);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).setProviderEnabled(p, true);
            shadowOf(lm).simulateLocation(l);
        }
    }

    /** Logs the user in and runs the app from its launcher to the main screen. */
    public static MainActivity mainScreenAs(Store.User u) throws Exception {
        AppRun.login(u.phone, "pass");
        return AppRun.mainScreen();
    }

    /** Taps a bottom tab of the main screen and gives back the activity it shows. */
    public static Activity tab(MainActivity main, int radioId) throws InterruptedException {
        main.findViewById(radioId).performClick();
        AppRun.settle(300);
        return main.getCurrentActivity();
    }

    /** Texts of the list's rows, one per line. */
    public static String rows(AdapterView<?> list) {
        return rows((ListAdapter) list.getAdapter(), list);
    }

    /** Texts of the adapter's rows (made for parent), one per line. */
    public static String rows(ListAdapter a, android.view.ViewGroup parent) {
        StringBuilder out = new StringBuilder();
        if (a == null) {
            return "";
        }
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, parent);
            collect(row, out);
        }
        return out.toString();
    }

    /** Taps a row of the adapter: the first view in it (itself included) that has a click listener. */
    public static boolean tapRow(ListAdapter a, android.view.ViewGroup parent, int index) {
        return tapFirst(a.getView(index, null, parent));
    }

    private static boolean tapFirst(View v) {
        if (v.hasOnClickListeners()) {
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (tapFirst(g.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof android.widget.TextView && view.getVisibility() == View.VISIBLE
                && ((android.widget.TextView) view).getText().length() > 0) {
            out.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The user's video post (what the video-verified list shows), stored as PostApi keeps posts. */
    public static Store.Post videoPost(Store.User u, String content) throws Exception {
        Store s = AppRun.backend().store();
        synchronized (s) {
            Store.Post p = new Store.Post();
            p.did = s.nextId();
            p.uid = u.uid;
            p.type = 3;
            p.content = content;
            p.time = System.currentTimeMillis();
            s.posts.put(p.did, p);
            u.isAuth = 1;
            return p;
        }
    }

    /** The content view of the popup shown last (filter popups). */
    public static View popup() {
        android.widget.PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (w == null || !w.isShowing()) {
            throw new AssertionError("no popup showing");
        }
        return w.getContentView();
    }

    /** Starts the screen the activity opened last (within timeout), as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) throws InterruptedException {
        Intent next = AppRun.nextStarted(from, 20000);
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to open, got " + next);
        }
        return AppRun.start(expected, next);
    }

    /** The markers the map stand-in keeps, oldest first. */
    @SuppressWarnings("unchecked")
    public static java.util.List<com.amap.api.maps.model.Marker> markers(com.amap.api.maps.MapView map) throws Exception {
        java.lang.reflect.Method m = com.amap.api.maps.AMap.class.getDeclaredMethod("markersSnapshot");
        m.setAccessible(true);
        return (java.util.List<com.amap.api.maps.model.Marker>) m.invoke(map.getMap());
    }

    /** A group placed at lat/lng (for the nearby groups list). */
    public static Store.PlacedGroup groupAt(String name, Store.User owner, double lat, double lng) throws Exception {
        Store s = AppRun.backend().store();
        synchronized (s) {
            Store.PlacedGroup g = new Store.PlacedGroup();
            g.groupId = "9" + s.nextId();
            g.ownerUid = owner.uid;
            g.name = name;
            g.lat = lat;
            g.lng = lng;
            s.placedGroups.add(g);
            return g;
        }
    }
}
