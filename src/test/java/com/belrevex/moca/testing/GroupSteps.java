package com.belrevex.moca.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.SplashActivity;
import com.belrevex.moca.view.group.GroupProfileActivity;
import com.belrevex.moca.view.setting.SettingsActivity;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

/** Steps shared by the group tests (create, view and join, members, settings, my groups). */
public final class GroupSteps {
    private GroupSteps() {
    }

    /** A backend user with a photo in the album (a finished profile), password "pass". */
    public static Store.User user(String nickname) throws Exception {
        return RelationSteps.user(nickname);
    }

    public static Store.User loggedIn(String nickname) throws Exception {
        return RelationSteps.loggedIn(nickname);
    }

    /** Backend state: a group owned by owner with the join policy check (as Chat/Create makes it). */
    public static Store.Group group(Store.User owner, String name, int check) throws Exception {
        Store store = AppRun.backend().store();
        synchronized (store) {
            Store.Group g = store.newGroup(owner.uid);
            g.nickname = name;
            g.introduce = "Intro of " + name;
            g.address = "1 Harbour Road";
            g.lat = 31.2304;
            g.lng = 121.4737;
            g.check = check;
            return g;
        }
    }

    /** Backend state: uid is a member of g with the role (0 member, 1 manager). */
    public static void member(Store.Group g, Store.User u, int role) throws Exception {
        Store store = AppRun.backend().store();
        synchronized (store) {
            g.members.put(u.uid, role);
        }
    }

    public static int roleOf(Store.Group g, Store.User u) throws Exception {
        synchronized (AppRun.backend().store()) {
            Integer r = g.members.get(u.uid);
            return r == null ? 3 : r;
        }
    }

    /** The device is at (lat, lng) and the geocoder names it address, in city. */
    public static void deviceAt(double lat, double lng, String address, String city) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Address a = new Address(Locale.CHINA);
        a.setAddressLine(0, address);
        a.setLocality(city);
        a.setLatitude(lat);
        a.setLongitude(lng);
        shadowOf(GeocodeSearch.getGeocoder(app)).setFromLocation(Collections.singletonList(a));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(20);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
    }

    /** Launcher, main screen, Me tab: the Me screen as the tab shows it. */
    public static SettingsActivity meTab() throws Exception {
        return RelationSteps.meTab();
    }

    /** From the app's start: Me tab -> my groups -> the group's row -> the group's page, loaded. */
    public static GroupProfileActivity groupPage(String groupName) throws Exception {
        SettingsActivity me = meTab();
        me.onClickGroup(null);
        com.belrevex.moca.view.setting.friends.MyGroupActivity mine =
                open(me, com.belrevex.moca.view.setting.friends.MyGroupActivity.class);
        Assert.assertTrue(AppRun.until(() -> AppRun.texts(mine).contains(groupName), 10000));
        android.widget.ListView list = ((com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView)
                mine.findViewById(R.id.listview)).getRefreshableView();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof com.belrevex.moca.view.setting.friends.FriendsGroupInfo
                    && groupName.equals(((com.belrevex.moca.view.setting.friends.FriendsGroupInfo) item).getGroup_name())) {
                list.performItemClick(null, i, i);
                return loaded(open(mine, GroupProfileActivity.class));
            }
        }
        throw new AssertionError("no row " + groupName);
    }

    /** A group's page opened as the search or a shared card opens it (extra GROUP_UID). */
    public static GroupProfileActivity groupPage(Store.Group g, String inviteUid) throws Exception {
        meTab();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GroupProfileActivity.class);
        i.putExtra("GROUP_UID", g.gid);
        if (inviteUid != null) {
            i.putExtra(GroupProfileActivity.INVITE_USER, inviteUid);
        }
        return loaded(AppRun.start(GroupProfileActivity.class, i));
    }

    private static GroupProfileActivity loaded(GroupProfileActivity page) throws Exception {
        View loading = page.findViewById(R.id.other_profile_loading_rela);
        AppRun.until(() -> loading == null || loading.getVisibility() != View.VISIBLE, 10000);
        AppRun.settle(300);
        return page;
    }

    /** Asserts the activity started a screen of the given type, starts it and lets it load. */
    public static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        return RelationSteps.open(from, type);
    }

    /** The row of the list showing text (laid out), or null. */
    public static View row(android.widget.ListView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            StringBuilder sb = new StringBuilder();
            texts(child, sb);
            if (sb.toString().contains(text)) {
                return child;
            }
        }
        return null;
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof android.widget.TextView) {
            sb.append(((android.widget.TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                texts(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Backend state: u has applied to g with content, as Chat/Apply records it. */
    public static void applied(Store.Group g, Store.User u, String content) throws Exception {
        Store store = AppRun.backend().store();
        synchronized (store) {
            Store.GroupApplication a = new Store.GroupApplication();
            a.id = store.nextId();
            a.gid = g.gid;
            a.uid = u.uid;
            a.type = 1;
            a.content = content;
            a.time = System.currentTimeMillis();
            store.groupApplications.add(a);
        }
    }

    /** Taps the button reading text on the latest dialog (e.g. a confirmation's "确认"). */
    public static void tapOnDialog(String text) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Assert.assertNotNull("no dialog", d);
        View v = find(d.getWindow().getDecorView(), text);
        Assert.assertNotNull("no " + text + " on the dialog", v);
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
