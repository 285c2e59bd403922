package com.belrevex.moca.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;

import com.belrevex.moca.stubserver.Store;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

/** Steps of the group event jobs (publish, view and sign up, lists) shared by their tests. */
public final class EventSteps {
    private EventSteps() {
    }

    /** Backend state: a group owned by owner with these members (the events' own group record). */
    public static Store.EventGroup group(Store.User owner, String name, Store.User... members) throws Exception {
        Store s = AppRun.backend().store();
        synchronized (s) {
            Store.EventGroup g = new Store.EventGroup();
            g.id = s.nextId();
            g.owner = owner.uid;
            g.nickname = name;
            for (Store.User m : members) {
                g.members.add(m.uid);
            }
            s.eventGroups.put(g.id, g);
            return g;
        }
    }

    /** Backend state: an event of the group, published by its owner, starting in hours from now. */
    public static Store.Event event(Store.EventGroup g, String name, double hours, int limitType) throws Exception {
        Store s = AppRun.backend().store();
        synchronized (s) {
            Store.Event e = new Store.Event();
            e.id = s.nextId();
            e.groupId = g.id;
            e.createUid = g.owner;
            e.createTime = System.currentTimeMillis();
            e.beginTime = System.currentTimeMillis() + (long) (hours * 3600 * 1000);
            e.name = name;
            e.desc = "A walk along the river, then dinner.";
            e.location = "West Lake Park";
            e.lat = "30.2590";
            e.lng = "120.1480";
            e.costMale = "50";
            e.costFemale = "0";
            e.contacts.add("Ann-13800000000");
            e.limitType = limitType;
            e.avatar = "activity/" + e.id + "/avatar.jpg";
            s.events.add(e);
            return e;
        }
    }

    /** What the device's reverse geocoder answers for any point (the AMap stand-in asks it). */
    public static void geocodeAs(String line, String city) {
        Address a = new Address(Locale.CHINA);
        a.setAddressLine(0, line);
        a.setLocality(city);
        shadowOf(com.amap.api.services.geocoder.GeocodeSearch.getGeocoder(RuntimeEnvironment.getApplication()))
                .setFromLocation(Collections.singletonList(a));
    }

    /**
     * Waits for the screen the parent starts for a result, checks its type, starts it, lets the
     * step act on it, and hands its result back to the parent as the system would; the child.
     */
    public static <T extends Activity> T pick(Activity parent, Class<T> type, Step<T> step) throws Exception {
        ShadowActivity.IntentForResult asked = null;
        long end = System.currentTimeMillis() + 10000;
        while (asked == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            asked = shadowOf(parent).getNextStartedActivityForResult();
            Thread.sleep(10);
        }
        Assert.assertNotNull(parent.getClass().getSimpleName() + " asked no screen for a result; toast: "
                + ShadowToast.getTextOfLatestToast(), asked);
        Assert.assertEquals(type.getName(), asked.intent.getComponent().getClassName());
        T child = AppRun.start(type, asked.intent);
        AppRun.settle(200);
        step.run(child);
        Assert.assertTrue(type.getSimpleName() + " did not close; toast: " + ShadowToast.getTextOfLatestToast(),
                AppRun.until(child::isFinishing, 10000));
        shadowOf(parent).receiveResult(asked.intent, shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        AppRun.settle(100);
        return child;
    }

    /** An action on a screen. */
    public interface Step<T> {
        void run(T screen) throws Exception;
    }
}
