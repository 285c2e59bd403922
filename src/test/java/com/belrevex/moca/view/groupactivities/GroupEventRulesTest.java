/*
 * Checks the refusals around group events under Robolectric against the stub backend. It covers
 * the publish screen's own row checks and the server's refusal of a non-owner, the name and
 * contact pickers' checks, sign-up refusals, a live photo from one not signed up, started and
 * unknown events, and flowers on an event's comments. Each test seeds its data through EventSteps
 * and RelationSteps and starts the screen under test directly with the extras it reads. It then
 * triggers the screen and reads the latest toast, the request log or the Store. signUp and
 * sendAFlower are the flows several tests repeat, and each resets ShadowToast first so the toast
 * it reads belongs to that run.
 */
package com.belrevex.moca.view.groupactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.EventSteps;
import com.belrevex.moca.testing.LaunchSteps;
import com.belrevex.moca.testing.MomentSteps;
import com.belrevex.moca.testing.ProfileSteps;
import com.belrevex.moca.testing.RelationSteps;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.notice.FlowerNoticeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Group-event rules: the publish screen's checks, the pickers' checks, sign-up refusals. */
@RunWith(RobolectricTestRunner.class)
public class GroupEventRulesTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    /** Publishing names the first empty row and sends nothing; a member who is not the owner is refused. */
    @Test
    public void publishNeedsEveryRowAndOnlyTheOwnerPublishes() throws Exception {
        Store.User host = RelationSteps.user("Host");
        Store.User me = RelationSteps.loggedIn("Kai");
        // Kai is a member of the host's group but not its owner, which is why even the full form
        // is refused.
        Store.Group g = EventSteps.group(host, "Hikers", me);
        MainActivity main = LaunchSteps.launchToMain();
        LaunchSteps.placeDevice(30.2590, 120.1480);
        EventSteps.geocodeAs("West Lake Park", "Hangzhou");
        // The group id goes in the extra the publish screen reads.
        GroupPublishActivity publish = AppRun.start(GroupPublishActivity.class,
                new Intent(main, GroupPublishActivity.class).putExtra("group_profile_info_id", g.gid));

        // Requests are counted from here, so the slice holds only what this tap sends.
        int sent = AppRun.backend().requestLog().size();
        publish.findViewById(R.id.title_bar_rightTextview).performClick();
        AppRun.settle(300);
        // With nothing filled, the first row named is the avatar, so the toast must equal that
        // resource's text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.group_create_avatar_tips),
                ShadowToast.getTextOfLatestToast());
        assertFalse(AppRun.backend().requestLog().subList(sent, AppRun.backend().requestLog().size())
                .contains("group/activity/createact"));

        EventSteps.fillPublish(publish, "Not my walk", "13800000000");
        publish.findViewById(R.id.title_bar_rightTextview).performClick();
        // The filled form does reach the server, which refuses the non-owner; no event may belong
        // to this group and the invite dialog must not open.
        assertTrue(AppRun.until(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()), 15000));
        synchronized (AppRun.backend().store()) {
            for (Store.Event e : AppRun.backend().store().events) {
                assertFalse(g.gid.equals(e.groupId));
            }
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof GroupActivitiesDialog);
    }

    /** The name picker keeps a name shorter than four characters, the contact picker a wrong phone. */
    @Test
    public void pickersKeepAShortNameAndAWrongPhone() throws Exception {
        RelationSteps.loggedIn("Ivy");
        LaunchSteps.launchToMain();
        GroupActivitiesNameActivity name = AppRun.start(GroupActivitiesNameActivity.class,
                new Intent().putExtra("FROM_ACTIVITIES_TYPE", 0));
        ((EditText) name.findViewById(R.id.group_activities_input_name_edittext)).setText("abc");
        name.findViewById(R.id.title_bar_rightTextview).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.group_activity_name_hint),
                ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());

        GroupActivitiesContactActivity contact = AppRun.start(GroupActivitiesContactActivity.class, new Intent());
        ((EditText) contact.findViewById(R.id.name_edittext)).setText("Ann");
        ((EditText) contact.findViewById(R.id.phone_edittext)).setText("12345");
        contact.findViewById(R.id.title_bar_rightTextview).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(contact.isFinishing());
    }

    /** A members-only event refuses an outsider; an open one takes him once and refuses him again. */
    @Test
    public void signUpRefusesOutsidersOfMembersOnlyEventsAndASecondTime() throws Exception {
        Store.User host = RelationSteps.user("Host");
        Store.User me = RelationSteps.loggedIn("Zoe");
        // The group is made without Zoe, so she is an outsider to both events; last argument 0
        // makes one members only, 1 makes the other open.
        Store.Group g = EventSteps.group(host, "Hikers");
        Store.Event closed = EventSteps.event(g, "Members walk", 24, 0);
        Store.Event open = EventSteps.event(g, "Open walk", 24, 1);
        LaunchSteps.launchToMain();

        assertEquals("仅限群组内成员报名", signUp(closed));
        // Null means the sign-up screen closed, that is, the server took her.
        assertEquals(null, signUp(open));
        // The same event a second time gives the refusal toast instead.
        assertEquals("您已报名", signUp(open));
        synchronized (AppRun.backend().store()) {
            assertFalse(closed.applicants.containsKey(me.uid));
            // The open event lists her uid alone, and the members-only one does not list her.
            assertEquals("[" + me.uid + "]", open.applicants.keySet().toString());
        }
    }

    /** Only those signed up post live photos: the server's refusal is shown and nothing is stored. */
    @Test
    public void livePhotoOfOneNotSignedUpIsRefused() throws Exception {
        Store.User host = RelationSteps.user("Host");
        RelationSteps.loggedIn("Eli");
        Store.Event e = EventSteps.event(EventSteps.group(host, "Hikers"), "Lakeside walk", 1, 1);
        LaunchSteps.launchToMain();
        // The release screen is started directly with the event id and a photo file's path in its
        // extras, skipping the album and the dialog.
        GroupSceneReleaseActivity release = AppRun.start(GroupSceneReleaseActivity.class, new Intent()
                .putExtra("ACT_ID", e.id).putExtra("SHOOT_DATE", 0L).putExtra("EXIF", "")
                .putExtra("PHOTO_PATH", EventSteps.photo().getAbsolutePath()));
        release.onClickSave(null);
        // showedToast looks at every toast shown, not only the latest, so the refusal counts even
        // if another toast follows.
        assertTrue(AppRun.until(() -> ShadowToast.showedToast("报名后才能发布现场照片"), 10000));
        assertFalse(release.isFinishing());
        synchronized (AppRun.backend().store()) {
            assertTrue(e.pics.isEmpty());
        }
    }

    /** A started event opens no sign-up screen but says it has started; a gone event is reported. */
    @Test
    public void startedEventTakesNoSignUpAndAGoneOneIsReported() throws Exception {
        Store.User host = RelationSteps.user("Host");
        Store.User me = RelationSteps.loggedIn("Max");
        // A negative third argument, -1 here, gives an event that has already begun.
        Store.Event started = EventSteps.event(EventSteps.group(host, "Hikers", me), "Morning walk", -1, 1);
        LaunchSteps.launchToMain();
        GroupActivitiesProfileActivity profile = AppRun.start(GroupActivitiesProfileActivity.class,
                new Intent().putExtra(GroupActivitiesProfileActivity.KEY_ACTID, started.id));
        assertTrue(AppRun.until(() -> AppRun.texts(profile).contains("Morning walk"), 10000));
        profile.onJoinGroupActivitties(null);
        AppRun.settle(200);
        // No activity may start from the join handler; the page's started label shows instead.
        assertEquals(null, shadowOf(profile).getNextStartedActivity());
        assertTrue(profile.findViewById(R.id.tv_group_active_detail_introduce_start).isShown());

        ShadowToast.reset();
        AppRun.start(GroupActivitiesProfileActivity.class,
                new Intent().putExtra(GroupActivitiesProfileActivity.KEY_ACTID, "999999"));
        assertTrue(AppRun.until(() -> "活动不存在".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /** A flower on an event goes to its host and shows among its comments; the host sends none to himself. */
    @Test
    public void flowersOnAnEventGoToItsHostNotFromHimself() throws Exception {
        Store.User host = RelationSteps.user("Host");
        Store.User me = RelationSteps.user("Fay");
        synchronized (AppRun.backend().store()) {
            me.rmb = 30; // ten flowers (User.getFlowerCount: rmb / 3)
            host.rmb = 30;
        }
        Store.Event e = EventSteps.event(EventSteps.group(host, "Hikers", me), "Lakeside walk", 24, 1);
        // The event's comment thread is the post stored under the event id; it is read once and
        // then watched for new comments.
        Store.Post talk = AppRun.backend().store().posts.get(e.id);
        AppRun.login(me.phone, "pass");
        GroupActivitiesProfileActivity profile = sendAFlower(e, "Is parking free?");
        // Two comments: the text comment, then the flower.
        assertTrue(AppRun.until(() -> talk.comments.size() == 2, 10000));
        // The flower comment goes from Fay to the host with the flower marker as its text, and it
        // carries a count of 1.
        assertEquals(me.uid + ">" + host.uid + ":/flower/", MomentSteps.comments(talk).get(1));
        assertEquals(1, talk.comments.get(1).num);
        // the tab shows the flower row once and each comment once
        assertTrue(AppRun.texts(profile), AppRun.until(() -> profile.findViewById(R.id.flowerLayout) != null, 10000));
        String shown = AppRun.texts(profile);
        // Counts occurrences by splitting with limit -1, which keeps trailing empty pieces, so one
        // occurrence gives two pieces: "a Is parking free? b" splits into 2, minus 1 is 1, and a
        // duplicated row would give 2.
        assertEquals(shown, 1, shown.split("Is parking free\\?", -1).length - 1);
        assertTrue(shown, shown.contains("Fay\n 送给 Host 1朵花"));
        // The list holds exactly two rows, the comment and the flower.
        assertEquals(2, ((android.widget.ListView) profile.findViewById(R.id.activity_detail_comment_listview)).getAdapter().getCount());

        AppRun.login(host.phone, "pass");
        // Logging the host in brings up the flower notice for Fay's gift, which must be the next
        // activity started.
        Intent notice = AppRun.nextStarted(profile, 15000); // the host is told of Fay's flower first
        assertEquals(FlowerNoticeActivity.class.getName(), notice.getComponent().getClassName());
        assertTrue(notice.getStringExtra("INFO"), notice.getStringExtra("INFO").startsWith("送你了1朵鲜花"));
        // The host sends from his own event, so the flower would go to himself; the toast refuses
        // it and the thread stays at two comments.
        sendAFlower(e, null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dynamic_sendflower_toself),
                ShadowToast.getTextOfLatestToast());
        assertEquals(2, talk.comments.size());
    }

    /** Opens the event's comment tab, sends the comment if any, and one flower from the flower bar's popup. */
    private static GroupActivitiesProfileActivity sendAFlower(Store.Event e, String comment) throws Exception {
        LaunchSteps.launchToMain();
        GroupActivitiesProfileActivity profile = AppRun.start(GroupActivitiesProfileActivity.class,
                new Intent().putExtra(GroupActivitiesProfileActivity.KEY_ACTID, e.id));
        assertTrue(AppRun.until(() -> AppRun.texts(profile).contains(e.name), 10000));
        // Opens the comment tab and waits for its loading dialog to close before sending anything.
        profile.findViewById(R.id.rbt_activity_comment).performClick();
        AppRun.until("the comments loaded", () -> !ShadowDialog.getLatestDialog().isShowing(), 15000);
        if (comment != null) {
            MomentSteps.send(profile, comment);
        }
        // Reset here so the toast read after returning comes from the flower, not from the
        // comment.
        ShadowToast.reset();
        ProfileSteps.tap(profile.findViewById(R.id.flowerButton));
        // The flower count is picked in a popup window, found among the open windows by its id.
        MomentSteps.inWindows(R.id.n_flower_one).performClick();
        // The settle gives the flower request time to go out and be answered before the caller
        // checks.
        AppRun.settle(500);
        return profile;
    }

    /** Opens the event, signs up from its sign-up screen; the refusal shown, or null when it closed. */
    private static String signUp(Store.Event e) throws Exception {
        // Reset so a toast left by an earlier sign-up is not read as this one's.
        ShadowToast.reset();
        GroupActivitiesProfileActivity profile = AppRun.start(GroupActivitiesProfileActivity.class,
                new Intent().putExtra(GroupActivitiesProfileActivity.KEY_ACTID, e.id));
        AppRun.until(() -> AppRun.texts(profile).contains(e.name), 10000);
        profile.onJoinGroupActivitties(null);
        JoinGroupActivitiesActivity join = RelationSteps.open(profile, JoinGroupActivitiesActivity.class);
        join.onJoinGroupAcitivities(null);
        // Waits for either a closed screen or any toast; the wait's result is not asserted, so on
        // timeout the method returns whatever toast there is, possibly null.
        AppRun.until(() -> join.isFinishing() || ShadowToast.getTextOfLatestToast() != null, 10000);
        // A finished screen wins over a toast, so success returns null even if a toast was shown.
        return join.isFinishing() ? null : ShadowToast.getTextOfLatestToast();
    }
}
