package com.belrevex.moca.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.belrevex.moca.R;
import com.belrevex.moca.view.group.GroupProfileActivity;
import com.belrevex.moca.view.group.PickLocationActivity;
import com.belrevex.moca.view.groupactivities.CostWheelViewDialog;
import com.belrevex.moca.view.groupactivities.DateWheelViewDialog;
import com.belrevex.moca.view.groupactivities.GroupActivitiesContactActivity;
import com.belrevex.moca.view.groupactivities.GroupActivitiesNameActivity;
import com.belrevex.moca.view.groupactivities.GroupActivityHistoryList;
import com.belrevex.moca.view.groupactivities.GroupPublishActivity;
import com.belrevex.moca.view.setting.crop.CropActivity;
import com.belrevex.moca.view.wheelview.WheelView;
import org.robolectric.shadows.ShadowDialog;
import java.io.File;
import java.io.FileOutputStream;

import com.belrevex.moca.stubserver.Store;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

/** Steps shared by the group event tests (publish, view and sign up, lists). */
public final class EventSteps {
    private EventSteps() {
    }

    /**
     * From the app's start: Me tab, my groups, the group's page, its events entry: the group's
     * events (GroupActivityHistoryList) with this one listed; its rows open an event, its title
     * button publishes one.
     */
    public static GroupActivityHistoryList groupEvents(String groupName, String listed) throws Exception {
        GroupProfileActivity page = GroupSteps.groupPage(groupName);
        ProfileSteps.tap(page.findViewById(R.id.group_dynamic_relativeLayout));
        GroupActivityHistoryList events = RelationSteps.open(page, GroupActivityHistoryList.class);
        Assert.assertTrue(AppRun.texts(events), AppRun.until(() -> listed == null || AppRun.texts(events).contains(listed), 10000));
        return events;
    }

    /** Backend state: a group owned by owner with these members . */
    public static Store.Group group(Store.User owner, String name, Store.User... members) throws Exception {
        Store s = AppRun.backend().store();
        synchronized (s) {
            Store.Group g = s.newGroup(owner.uid);
            g.nickname = name;
            for (Store.User m : members) {
                g.members.put(m.uid, 0);
            }
            return g;
        }
    }

    /** Backend state: an event of the group, published by its owner, starting in hours from now. */
    public static Store.Event event(Store.Group g, String name, double hours, int limitType) throws Exception {
        Store s = AppRun.backend().store();
        synchronized (s) {
            Store.Event e = new Store.Event();
            e.id = s.nextId();
            e.groupId = g.gid;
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
            s.eventDynamic(e);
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
     * Fills every row of the publish screen through its pickers, as a user would: a cover photo
     * from the album (cropped), the name, tomorrow at the hour the wheel shows, the place the
     * device's position geocodes to (placeDevice and geocodeAs first), 50 for men and free for
     * women, anyone may sign up, and
     * one contact, Ann with this phone.
     */
    public static void fillPublish(GroupPublishActivity publish, String name, String phone) throws Exception {
        publish.onUploadAvatar(null);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult album = shadowOf(publish).getNextStartedActivityForResult();
        Assert.assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        shadowOf(publish).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo())));
        EventSteps.pick(publish, CropActivity.class, crop -> crop.onClickConfirm(null));

        publish.onSetGroupName(null);
        EventSteps.pick(publish, GroupActivitiesNameActivity.class, screen -> {
            ((EditText) screen.findViewById(R.id.group_activities_input_name_edittext)).setText(name);
            screen.findViewById(R.id.title_bar_rightTextview).performClick();
        });
        publish.onSelectTime(null);
        EventSteps.pick(publish, DateWheelViewDialog.class, date -> {
            ((WheelView) date.findViewById(R.id.wheel1)).setSelection(1); // tomorrow
            date.onSaveCost(null);
        });
        publish.onPickLocation(null);
        EventSteps.pick(publish, PickLocationActivity.class, place -> {
            Assert.assertTrue("no places listed", AppRun.until(
                    () -> ((ListView) place.findViewById(R.id.location_listview)).getAdapter() != null, 10000));
            place.findViewById(R.id.title_bar_rightTextview).performClick();
        });
        publish.onSelectCost(null);
        EventSteps.pick(publish, CostWheelViewDialog.class, cost -> {
            ((WheelView) cost.findViewById(R.id.wheel1)).setSelection(2); // men 50
            ((WheelView) cost.findViewById(R.id.wheel2)).setSelection(0); // women free
            cost.onSaveCost(null);
        });
        publish.onSetLimit(null);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        publish.onSetContact(null);
        EventSteps.pick(publish, GroupActivitiesContactActivity.class, contact -> {
            ((EditText) contact.findViewById(R.id.name_edittext)).setText("Ann");
            ((EditText) contact.findViewById(R.id.phone_edittext)).setText(phone);
            contact.findViewById(R.id.title_bar_rightTextview).performClick();
        });

    }

    /** A small JPEG in the app's cache, as the album hands it over. */
    public static File photo() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.jpg");
        Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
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
