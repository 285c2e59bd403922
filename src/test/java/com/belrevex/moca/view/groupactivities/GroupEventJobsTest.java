/*
 * Walks group events end to end under Robolectric against the stub backend: publishing from a
 * group's event history, signing up, applicants, comments, routes, live photos, sharing and the
 * event lists. Each test seeds users, groups and events through EventSteps and RelationSteps. It
 * opens screens by tapping or by calling their click handlers with a null view, then waits with
 * AppRun.until for the server before checking the Store. Screens started by a tap are fetched with
 * RelationSteps.open or EventSteps.pick on the activity that started them. The open() helper takes
 * a test from a group's event list to a loaded event page.
 */
package com.belrevex.moca.view.groupactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.EventSteps;
import com.belrevex.moca.testing.LaunchSteps;
import com.belrevex.moca.testing.MomentSteps;
import com.belrevex.moca.testing.RelationSteps;
import com.belrevex.moca.view.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


/** Group events: publishing; viewing, signing up, applicants and the route; live photos; sharing; the lists. */
@RunWith(RobolectricTestRunner.class)
public class GroupEventJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Starts the backend once for the class; the tests reach it later by calling
        // AppRun.backend() again.
        AppRun.backend();
    }

    /** Taps the event's row in the group's events: the event's page, loaded. */
    private static GroupActivitiesProfileActivity open(GroupActivityHistoryList events, String name) throws Exception {
        // The row is found by the text it shows, and the click goes to its actvityDetail view
        // inside that row.
        RelationSteps.rowWith(events.getWindow().getDecorView(), name).findViewById(R.id.actvityDetail).performClick();
        GroupActivitiesProfileActivity profile = RelationSteps.open(events, GroupActivitiesProfileActivity.class);
        // The wait ends only when the page's texts include the name, so the event's details have
        // come back; on timeout the failure message is those texts.
        assertTrue(AppRun.texts(profile), AppRun.until(() -> AppRun.texts(profile).contains(name), 10000));
        return profile;
    }

    /** The owner fills every row of the publish screen through its pickers and publishes. */
    @Test
    public void ownerPublishesAnEvent() throws Exception {
        Store.User me = RelationSteps.loggedIn("Host");
        Store.Group g = EventSteps.group(me, "Hikers");
        GroupActivityHistoryList events = EventSteps.groupEvents("Hikers", null);
        // The device position and the geocoder's answer are set before the publish screen opens,
        // and the later check expects e.location to be the geocoded name.
        LaunchSteps.placeDevice(30.2590, 120.1480);
        EventSteps.geocodeAs("West Lake Park", "Hangzhou");
        events.findViewById(R.id.title_bar_rightTextview).performClick(); // 发布活动
        GroupPublishActivity publish = RelationSteps.open(events, GroupPublishActivity.class);

        // Only the name and phone are passed; the limit type, costs, contact name and begin time
        // checked below come from the choices fillPublish makes.
        EventSteps.fillPublish(publish, "Lakeside walk", "13800000000");

        publish.findViewById(R.id.title_bar_rightTextview).performClick();
        Store s = AppRun.backend().store();
        assertTrue("not published", AppRun.until(() -> {
            synchronized (s) {
                // The newest event is last in the list, so success is the last event carrying this
                // group's gid; an empty list keeps the wait going.
                return !s.events.isEmpty() && g.gid.equals(s.events.get(s.events.size() - 1).groupId);
            }
        }, 15000));
        // The invite dialog appears after a successful publish, and the wait lets it show before
        // the store and the dialog are read.
        AppRun.until("the invite dialog", () -> ShadowDialog.getLatestDialog() instanceof GroupActivitiesDialog
                && ShadowDialog.getLatestDialog().isShowing(), 15000);
        Store.Event e;
        synchronized (s) {
            e = s.events.get(s.events.size() - 1);
        }
        assertEquals("Lakeside walk", e.name);
        assertEquals("West Lake Park", e.location);
        assertEquals(1, e.limitType);
        assertEquals("50", e.costMale);
        assertEquals("0", e.costFemale);
        assertEquals("[Ann-13800000000]", e.contacts.toString());
        assertTrue(e.beginTime > System.currentTimeMillis());
        // The avatar must be a key of the stored files, so the picked image was uploaded.
        assertTrue(s.files.containsKey(e.avatar));
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue("the invite dialog shows: " + invite, invite instanceof GroupActivitiesDialog && invite.isShowing());
    }

    /**
     * From his group's events a member opens an event, signs up, finds himself among the
     * applicants, comments, and asks the way there on foot from where he is.
     */
    @Test
    public void memberSignsUpSeesApplicantsAndWalksThere() throws Exception {
        Store.User host = RelationSteps.user("Host");
        Store.User me = RelationSteps.loggedIn("Mia");
        // The group is built with the viewer as a member, and the event's last argument 0 makes it
        // members only.
        Store.Event e = EventSteps.event(EventSteps.group(host, "Hikers", me), "Lakeside walk", 48, 0);
        GroupActivitiesProfileActivity profile = open(EventSteps.groupEvents("Hikers", "Lakeside walk"), "Lakeside walk");
        // The viewer is placed a short way from the event, so the walking route's distance has one
        // digit before the point.
        LaunchSteps.placeDevice(30.2500, 120.1600);
        assertTrue(AppRun.texts(profile), AppRun.until(() -> AppRun.texts(profile).contains("West Lake Park"), 10000));

        profile.onJoinGroupActivitties(null);
        JoinGroupActivitiesActivity join = RelationSteps.open(profile, JoinGroupActivitiesActivity.class);
        join.onJoinGroupAcitivities(null);
        // The sign-up screen closes itself on success; only then is the store checked for the
        // viewer among the applicants.
        assertTrue("sign-up did not finish", AppRun.until(join::isFinishing, 10000));
        synchronized (AppRun.backend().store()) {
            assertTrue(e.applicants.containsKey(me.uid));
        }

        profile.onEnterApplyListActivity(null);
        ApplyActivitiesListActivity applicants = RelationSteps.open(profile, ApplyActivitiesListActivity.class);
        assertTrue(AppRun.texts(applicants), AppRun.until(() -> AppRun.texts(applicants).contains("Mia"), 10000));

        // the comment tab: a comment to the host, shown, and there again when the tab reloads
        profile.findViewById(R.id.rbt_activity_comment).performClick();
        // The comment tab shows a loading dialog, and comments are sent only after it has closed.
        AppRun.until("the comments loaded", () -> !ShadowDialog.getLatestDialog().isShowing(), 15000);
        MomentSteps.send(profile, "Count me in");
        assertTrue(AppRun.texts(profile), AppRun.until(() -> AppRun.texts(profile).contains("Count me in"), 10000));
        // The stored comment runs from the viewer to the host, with his name before the text.
        assertEquals("[" + me.uid + ">" + host.uid + ":Mia: Count me in]",
                MomentSteps.comments(AppRun.backend().store().posts.get(e.id)).toString());
        // Leaving for the intro tab and back makes the comment tab load again, and the comment
        // must survive that reload.
        profile.findViewById(R.id.rbt_activity_intro).performClick();
        profile.findViewById(R.id.rbt_activity_comment).performClick();
        AppRun.until("the comments reloaded", () -> !ShadowDialog.getLatestDialog().isShowing(), 15000);
        assertTrue(AppRun.texts(profile), AppRun.texts(profile).contains("Count me in"));

        profile.onPickRoute(null);
        PickRouteActivity pick = RelationSteps.open(profile, PickRouteActivity.class);
        pick.onPickRouteByFoot(null);
        RouteActivity route = RelationSteps.open(pick, RouteActivity.class);
        ListView lines = route.findViewById(R.id.list_route);
        // The walking route from the current position must yield exactly one line in the list; the
        // latest toast goes into the failure message.
        assertTrue("no walking route; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(),
                AppRun.until(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1, 10000));

        // another start: a point tapped on the map (its default view, far away), then its marker's label
        String near = AppRun.texts(route);
        route.findViewById(R.id.tv_start_position).performClick();
        EventSteps.pick(route, PositionDialogActivity.class, dialog -> {
            dialog.findViewById(R.id.tv_select_map).performClick();
            EventSteps.pick(dialog, ClickPositionOnMapActivity.class, map -> {
                android.view.View view = map.findViewById(R.id.mapview);
                // Both taps aim at the map view's centre; density turns dp into pixels.
                float x = view.getWidth() / 2f, y = view.getHeight() / 2f, dp = map.getResources().getDisplayMetrics().density;
                AppRun.tap(view, x, y);
                // The second tap is 36 dp above the centre: at density 2 that is 72 pixels up.
                AppRun.tap(view, x, y - 24 * dp - 12 * dp);
            });
        });
        // The far start shows as the picked position, and its distance has at least three digits
        // before the point, such as 1234.5 kilometres.
        assertTrue(AppRun.texts(route), AppRun.until(() -> AppRun.texts(route).contains("指定位置")
                && AppRun.texts(route).matches("(?s).*\\d{3,}\\.\\d公里.*"), 10000));
        // The near distance had a single digit before the point with no digit ahead of it, such as
        // 3.2 kilometres, so the change of start changed the route.
        assertTrue(near, near.matches("(?s).*[^\\d]\\d\\.\\d公里.*"));
    }

    /** One signed up posts a live photo with a line from the event's page; the page shows it. */
    @Test
    public void applicantPostsALivePhoto() throws Exception {
        Store.User host = RelationSteps.user("Host");
        Store.User me = RelationSteps.loggedIn("Noa");
        Store.Event e = EventSteps.event(EventSteps.group(host, "Hikers", me), "Lakeside walk", 1, 0);
        // Signed up by writing straight into the event's applicants, so only the live-photo flow
        // goes through the screens.
        synchronized (AppRun.backend().store()) {
            e.applicants.put(me.uid, "0");
        }
        GroupActivitiesProfileActivity profile = open(EventSteps.groupEvents("Hikers", "Lakeside walk"), "Lakeside walk");

        profile.findViewById(R.id.rbt_activity_alive).performClick(); // the live tab, where the button is
        com.belrevex.moca.stubserver.BackendServer backend = AppRun.backend();
        // The live tab's photo list request must have gone out before the send button is used; the
        // settle lets its reply be drawn.
        assertTrue(AppRun.until(() -> backend.requestLog().contains("group/activity/getactpic"), 10000));
        AppRun.settle(300);
        profile.onSendLive(null);
        EventSteps.pick(profile, PublishPhotoDialogActivity.class, dialog -> {
            dialog.OnClickPick(null);
            // The album pick is answered by hand: the intent the dialog started for a result gets
            // RESULT_OK with a local photo file's Uri.
            ShadowActivity.IntentForResult album = shadowOf(dialog).getNextStartedActivityForResult();
            shadowOf(dialog).receiveResult(album.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(EventSteps.photo())));
            EventSteps.pick(dialog, GroupSceneReleaseActivity.class, release -> {
                ((EditText) release.findViewById(R.id.edittext_content)).setText("We are at the gate");
                release.onClickSave(null);
            });
        });
        // The toast is read once the nested picks return; the store must then hold one photo with
        // the typed line and an uploaded file.
        assertEquals("发布成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        synchronized (AppRun.backend().store()) {
            assertEquals(1, e.pics.size());
            assertEquals("We are at the gate", e.pics.get(0).content);
            assertTrue(AppRun.backend().store().files.containsKey(e.pics.get(0).fileUrl));
        }
    }

    /**
     * From the event's page a member shares it to his circle, where it is his dynamic, and
     * sends it to the friend whose row he taps (not to the other).
     */
    @Test
    public void memberSharesTheEventToHisCircle() throws Exception {
        Store.User host = RelationSteps.user("Host");
        Store.User me = RelationSteps.loggedIn("Ada");
        Store.Event e = EventSteps.event(EventSteps.group(host, "Hikers", me), "Lakeside walk", 24, 0);
        Store.User friend = RelationSteps.user("Bo");
        Store.User other = RelationSteps.user("Cy");
        // Each is a mutual follow, so both are listed as friends and only the row tap decides who
        // gets the share.
        for (Store.User f : new Store.User[] { friend, other }) {
            RelationSteps.follows(me, f);
            RelationSteps.follows(f, me);
        }
        GroupActivitiesProfileActivity profile = open(EventSteps.groupEvents("Hikers", "Lakeside walk"), "Lakeside walk");

        profile.onClickShare(null);
        com.belrevex.moca.view.setting.ShareActivity share =
                RelationSteps.open(profile, com.belrevex.moca.view.setting.ShareActivity.class);
        android.widget.GridView grid = share.findViewById(R.id.grid_view);
        // Grid position 1 opens the circle screen, position 0 the friend list; each tap starts its
        // own screen.
        grid.performItemClick(grid.getChildAt(1), 1, 1); // the circle
        ShareGroupActiveToRingActivity ring = RelationSteps.open(share, ShareGroupActiveToRingActivity.class);
        ring.onClickSend(null);
        // The circle screen finishes once the send succeeds; only then are its toast and the
        // viewer's newest post checked.
        assertTrue(AppRun.until(ring::isFinishing, 10000));
        assertEquals("分享成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Store s = AppRun.backend().store();
        synchronized (s) {
            // The shared post is the first of the viewer's posts in the store and carries the
            // event's name as its content.
            Store.Post shared = s.postsOf(me.uid).get(0);
            assertEquals("Lakeside walk", shared.content);
            assertEquals(7, shared.type);
        }

        org.robolectric.shadows.ShadowToast.reset(); // the circle's "分享成功" is not the friends'
        profile.onClickShare(null);
        share = RelationSteps.open(profile, com.belrevex.moca.view.setting.ShareActivity.class);
        grid = share.findViewById(R.id.grid_view);
        grid.performItemClick(grid.getChildAt(0), 0, 0); // friends
        GroupActivityFriendActivity friends = RelationSteps.open(share, GroupActivityFriendActivity.class);
        assertTrue(AppRun.until(() -> AppRun.texts(friends).contains("Bo"), 10000));
        // Only Bo's row is checked before the send, so Cy must stay out of sharedTo.
        RelationSteps.rowWith(friends.getWindow().getDecorView(), "Bo").findViewById(R.id.lay_check_friends).performClick();
        friends.findViewById(R.id.cb_send_share_friend).performClick();
        assertTrue(AppRun.until(() -> "分享成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000));
        synchronized (s) {
            // sharedTo maps each receiver's uid to the uid of the one who shared with him.
            assertEquals(me.uid, e.sharedTo.get(friend.uid));
            assertFalse(e.sharedTo.containsKey(other.uid));
        }
    }

    /**
     * The events list shows the events of my groups, under "my events" those I joined; a
     * group's history shows that group's events and lets only its owner publish.
     */
    @Test
    public void eventListsShowMyGroupsEventsAndMine() throws Exception {
        Store.User host = RelationSteps.user("Host");
        Store.User me = RelationSteps.loggedIn("Leo");
        // The viewer is a member of Hikers only; Cyclists has the same host but not him.
        Store.Group mine = EventSteps.group(host, "Hikers", me);
        Store.Group other = EventSteps.group(host, "Cyclists");
        EventSteps.event(mine, "Lakeside walk", 48, 0);
        Store.Event joined = EventSteps.event(other, "Hill ride", 72, 1);
        EventSteps.event(other, "Night ride", 96, 1);
        synchronized (AppRun.backend().store()) {
            // Signing him up to Hill ride directly puts an event of a group he is not in among his
            // own.
            joined.applicants.put(me.uid, "0");
        }
        MainActivity main = LaunchSteps.launchToMain();
        GroupActivityListActivity list = AppRun.start(GroupActivityListActivity.class,
                new Intent(main, GroupActivityListActivity.class));
        // The default tab lists events of his groups, so neither Cyclists event may show.
        assertTrue(AppRun.until(() -> AppRun.texts(list).contains("Lakeside walk"), 10000));
        String groups = AppRun.texts(list);
        assertFalse(groups, groups.contains("Hill ride") || groups.contains("Night ride"));

        // The other tab lists only events he signed up to, whatever group holds them.
        list.findViewById(R.id.radiobutton_myatcivity).performClick();
        assertTrue(AppRun.until(() -> AppRun.texts(list).contains("Hill ride"), 10000));
        String my = AppRun.texts(list);
        assertFalse(my, my.contains("Lakeside walk") || my.contains("Night ride"));

        // a group's own history, as its profile opens it for a member (not its owner)
        GroupActivityHistoryList history = AppRun.start(GroupActivityHistoryList.class,
                new Intent(main, GroupActivityHistoryList.class).putExtra("GROUP_ID", other.gid)
                        .putExtra("GROUP_LEAD", false));
        assertTrue(AppRun.until(() -> AppRun.texts(history).contains("Night ride"), 10000));
        String past = AppRun.texts(history);
        assertFalse(past, past.contains("Lakeside walk")); // the newest first; another group's never
        history.findViewById(R.id.title_bar_rightTextview).performClick();
        assertEquals("您不是群主，无法发布活动", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
