package com.belrevex.moca.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.RadioButton;

import com.belrevex.moca.stubserver.BackendServer;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.SplashActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Steps of the launch and the main screen's tabs: the launcher run to the main screen, tab taps. */
public final class LaunchSteps {
    private LaunchSteps() {
    }

    /** Runs the launcher until it starts the next screen; fails when it starts none. */
    public static Intent launch() throws Exception {
        AppRun.backend();
        SplashActivity splash = AppRun.start(SplashActivity.class, new Intent());
        Intent next = AppRun.nextStarted(splash, 30000);
        if (next == null) {
            throw new AssertionError("the launcher started no screen");
        }
        return next;
    }

    /** The launcher run through to the main screen, its first loads settled. */
    public static MainActivity launchToMain() throws Exception {
        Intent next = launch();
        if (!MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the launcher opened " + next.getComponent() + ", not the main screen");
        }
        MainActivity main = AppRun.start(MainActivity.class, next);
        AppRun.settle(500);
        return main;
    }

    /** A tap on one of the main screen's radio buttons (R.id.radioTab...), the looper run after it. */
    public static void tapTab(MainActivity main, int radioId) throws InterruptedException {
        ((RadioButton) main.findViewById(radioId)).performClick();
        AppRun.settle(300);
    }

    /** The device's position, as the location providers report it (the AMap stand-in asks them). */
    public static void placeDevice(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setAccuracy(10);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(l);
        }
    }

    /** A backend user at a position; verified (video) when asked; sex 1 is a man. */
    public static Store.User userAt(String nickname, int sex, boolean verified, double lat, double lng)
            throws Exception {
        BackendServer backend = AppRun.backend();
        Store.User u = AppRun.newUser(nickname, "pass-" + nickname);
        synchronized (backend.store()) {
            u.sex = sex;
            u.isAuth = verified ? 1 : 0;
            u.lat = lat;
            u.lng = lng;
            u.avatar = "avatar/" + u.uid + ".jpg";
            u.album.add("album/" + u.uid + "/1.jpg");
            u.birthday = "1996-04-12";
        }
        return u;
    }

    /** The user publishes an encounter bubble at a place, as his own phone would (Ganging/add). */
    public static void publishBubble(Store.User u, String location) throws Exception {
        String body = "uid=" + u.uid + "&location=" + URLEncoder.encode(location, "UTF-8")
                + "&lat=" + u.lat + "&lng=" + u.lng;
        HttpURLConnection c = (HttpURLConnection) new URL(AppRun.backend().baseUrl() + "moca/Ganging/add")
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes(StandardCharsets.UTF_8));
        out.close();
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (c.getResponseCode() != 200 || !reply.contains("\"result\":1")) {
            throw new AssertionError("publishing failed: " + reply);
        }
    }

    /** The screen shown in the main screen's tab host now. */
    public static Activity currentTab(MainActivity main) {
        return main.getCurrentActivity();
    }
}
