/*
 * Checks the rules and failure paths of the profile screens. These are the tag limit, an empty
 * nickname, no report button on my own video, a dynamics page that failed to load, the outcomes of
 * video review and a refused video upload. Failures are forced with answerOnce on the backend for
 * one request, and review outcomes are set in the store directly under its lock. splash() opens
 * the video authentication screen through my edit screen and waits for loading. collect() gathers
 * every CheckBox below a view, so the tag boxes can be tapped by position.
 */
package com.belrevex.moca.view.setting.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.MomentSteps;
import com.belrevex.moca.testing.ProfileSteps;
import com.belrevex.moca.testing.RelationSteps;
import com.belrevex.moca.view.setting.EditProfileTagActivity;
import com.belrevex.moca.view.setting.VideoSplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules and error paths of the profile screens (another user's profile, my own profile, the video row), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {
    private static Store store;

    @BeforeClass
    public static void servers() throws Exception {
        store = AppRun.backend().store();
    }

    /** Tags: none yet shows the no-tags line; at most six; once six are chosen the other boxes are off; they are saved with the profile. */
    @Test
    public void sixTagsAtMostSavedWithTheProfile() throws Exception {
        synchronized (store) {
            // Seven tags under one category, one more than the six allowed.
            store.labels.put("爱好", Arrays.asList("跑步", "游泳", "读书", "电影", "旅行", "摄影", "音乐"));
        }
        Store.User me = RelationSteps.loggedIn("Tao");
        ProfileActivity edit = ProfileSteps.editScreen();
        // No tags yet, so the no-tags line is showing.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.profile_label_nodata).getVisibility());
        RelationSteps.tapText(edit, edit.getString(R.string.pf_label));
        // The intent started for a result is kept, so the tag screen's answer can be handed back
        // to the edit screen later.
        Intent started = shadowOf(edit).peekNextStartedActivityForResult().intent;
        EditProfileTagActivity tags = RelationSteps.open(edit, EditProfileTagActivity.class);
        List<CheckBox> boxes = new ArrayList<CheckBox>();
        // Polls until the tag boxes have been built from the store's labels.
        AppRun.until(() -> {
            boxes.clear();
            collect(tags.getWindow().getDecorView(), boxes);
            return !boxes.isEmpty();
        }, 15000);
        for (int i = 0; i < 6; i++) {
            // Boxes are gathered again before each tap, and there must still be seven, so a
            // rebuilt view is not tapped through stale references.
            boxes.clear();
            collect(tags.getWindow().getDecorView(), boxes);
            assertEquals(7, boxes.size());
            ProfileSteps.tap(boxes.get(i));
        }
        boxes.clear();
        collect(tags.getWindow().getDecorView(), boxes);
        // Six chosen of six allowed leaves 0 to add, and the seventh box is off and disabled.
        assertEquals("还可以添加0个标签", ((TextView) tags.findViewById(R.id.tip_textview)).getText().toString());
        assertFalse(boxes.get(6).isChecked());
        assertFalse(boxes.get(6).isEnabled());

        tags.onBackPressed();
        // The back press sets the result, and handBack delivers it to the edit screen's result
        // handling.
        ProfileSteps.handBack(edit, started, tags);
        ProfileSteps.tap(edit.findViewById(R.id.profile_back));
        assertEquals("资料更新成功", AppRun.toast("资料更新成功", 15000));
        // The six tags are saved joined by commas, in the order they were tapped.
        assertEquals("跑步,游泳,读书,电影,旅行,摄影", me.label);
    }

    /** Nickname: an empty one is refused and the editor stays open; the name is unchanged. */
    @Test
    public void emptyNicknameRefused() throws Exception {
        Store.User me = RelationSteps.loggedIn("Noa");
        ProfileActivity edit = ProfileSteps.editScreen();
        ProfileSteps.tap(edit.findViewById(R.id.profile_nickname));
        EditInputActivity editor = RelationSteps.open(edit, EditInputActivity.class);
        ((EditText) editor.findViewById(R.id.et_signature)).setText("");
        ProfileSteps.tap(editor.findViewById(R.id.edit_input_save));
        // The refusal toast is read at once, without waiting, since it is shown by the save tap
        // itself.
        assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // Neither the edit screen nor the store took the empty name.
        assertEquals("Noa", ((TextView) edit.findViewById(R.id.profile_nickname)).getText().toString());
        assertEquals("Noa", me.nickname);
    }

    /** Video: my own video plays from my profile with no report button. */
    @Test
    public void noReportOnMyOwnVideo() throws Exception {
        Store.User me = RelationSteps.loggedIn("Ola");
        ProfileSteps.videoPost(me, new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
        PersonageProfileActivity page = ProfileSteps.myProfile();
        RelationSteps.tapText(page, "动态");
        AppRun.shows(page, R.id.videoImageView);
        ProfileSteps.tap(page.findViewById(R.id.videoImageView));
        com.belrevex.moca.view.find.VideoPlayActivity player =
                RelationSteps.open(page, com.belrevex.moca.view.find.VideoPlayActivity.class);
        // On my own video the report button is GONE; on another user's video it is VISIBLE.
        assertEquals(View.GONE, player.findViewById(R.id.moreButton).getVisibility());
    }

    /** Dynamics: a further page that failed to load comes with the next pull-up. */
    @Test
    public void aFailedPageOfMyDynamicsComesWithTheNextPull() throws Exception {
        Store.User me = RelationSteps.loggedIn("Pia");
        // Twelve notes, more than the first page shows, so a further page exists.
        for (int i = 1; i <= 12; i++) {
            MomentSteps.post(me, "note " + i);
        }
        PersonageProfileActivity page = ProfileSteps.myProfile();
        RelationSteps.tapText(page, "动态");
        android.widget.ListView list = (android.widget.ListView) page.findViewById(R.id.timelineListView);
        AppRun.until("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
        int first = list.getAdapter().getCount();
        PersonageDynamicFragment dynamics = null;
        // Finds the dynamics fragment among the page's fragments; the last match is kept.
        for (android.support.v4.app.Fragment f : page.getSupportFragmentManager().getFragments()) {
            dynamics = f instanceof PersonageDynamicFragment ? (PersonageDynamicFragment) f : dynamics;
        }
        // Only the next DynamicList request fails, with result -11, which the app shows as
        // "请求超时!".
        AppRun.backend().answerOnce("moca/Moment/DynamicList", "{\"result\":-11,\"msg\":\"timeout\",\"data\":null}");
        dynamics.onLoadMoreActivities(); // as pulling up the page does
        assertEquals("请求超时!", AppRun.toast("请求超时!", 10000));
        dynamics.onLoadMoreActivities();
        // The retry must bring the missing page: the rows grow by exactly the two notes not shown
        // on the first page.
        assertTrue(AppRun.until(() -> list.getAdapter().getCount() == first + 2, 10000));
    }

    /** Video authentication states as the backend's review leaves them: rejected, then passed. */
    @Test
    public void reviewOutcomeShownOnTheAuthenticationScreen() throws Exception {
        Store.User me = RelationSteps.loggedIn("Rey");
        synchronized (store) {
            Store.AuthRequest a = new Store.AuthRequest();
            // A request sent an hour ago (3600 * 1000 ms) with a file name made from the uid, then
            // rejected by review.
            a.fileName = "v" + me.uid;
            a.sendTime = System.currentTimeMillis() - 3600 * 1000;
            store.auths.put(me.uid, a);
            store.review(me.uid, false);
        }
        // Each splash() opens a new screen, so its texts show the review outcome at that moment.
        assertTrue(AppRun.texts(splash()), AppRun.texts(splash()).contains("您的视频审核未通过，请重新进行认证"));
        synchronized (store) {
            store.review(me.uid, true);
        }
        VideoSplashActivity passed = splash();
        assertTrue(AppRun.texts(passed), AppRun.texts(passed).contains("您的视频已认证通过，想修改请重新上传视频"));
        // Passing review sets the user's isAuth to 1.
        assertEquals(1, me.isAuth);
    }

    /** Video authentication: a refused upload says so, closes the screen and puts nothing in
     * review; the screen opens again at its start, ready to record. */
    @Test
    public void refusedUploadClosesAndPutsNothingInReview() throws Exception {
        Store.User me = RelationSteps.loggedIn("Uma");
        ProfileSteps.cameras();
        VideoSplashActivity splash = splash();
        ProfileSteps.recordOn(splash);
        // Only the upload request is refused, with result -5; the app shows "上传失败" rather than the
        // server's msg.
        AppRun.backend().answerOnce("moca/Auth/Add", "{\"result\":-5,\"msg\":\"no file uploaded\",\"data\":null}");
        ProfileSteps.tap(splash.findViewById(R.id.up_video_2_server));
        assertEquals("上传失败", AppRun.toast("上传失败", 15000));
        // A refused upload closes the screen and adds no auth entry.
        assertTrue(splash.isFinishing());
        assertFalse(store.auths.containsKey(me.uid));

        VideoSplashActivity again = splash();
        // Opening again shows the unauthenticated start, with its record button.
        assertEquals(View.VISIBLE, again.findViewById(R.id.unauth_button).getVisibility());
        assertTrue(AppRun.texts(again), AppRun.texts(again).contains("开始录制"));
    }

    private static VideoSplashActivity splash() throws Exception {
        ProfileActivity edit = ProfileSteps.editScreen();
        RelationSteps.tapText(edit, edit.getString(R.string.pf_video));
        VideoSplashActivity splash = RelationSteps.open(edit, VideoSplashActivity.class);
        // Waits for the screen's loading to finish before callers read its texts.
        AppRun.loaded();
        return splash;
    }

    /**
     * Walks the view tree depth first, adding each CheckBox in child order; a CheckBox is added
     * and not searched further.
     */
    private static void collect(View v, List<CheckBox> out) {
        if (v instanceof CheckBox) {
            out.add((CheckBox) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
