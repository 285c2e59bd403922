/*
 * Walks profile flows end to end. These are another user's profile (greeting, follow, report,
 * block), my own edit screen (nickname, signature, profession, avatar), a user's video in the
 * player, and recording and uploading an authentication video. Each test sets up users and content
 * in the shared store, opens the screen through ProfileSteps or RelationSteps and acts by tapping
 * views. It then waits with AppRun for a toast or a store change before asserting. Results are
 * read back from store collections such as greetings, reports, plays, auths and files, usually
 * from their last entry.
 */
package com.belrevex.moca.view.setting.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.ProfileSteps;
import com.belrevex.moca.testing.RelationSteps;
import com.belrevex.moca.view.find.VideoPlayActivity;
import com.belrevex.moca.view.setting.VideoSplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profiles (another user's, my own, profile videos) from the app's start on the backend stand-in, logged in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    private static Store store;

    @BeforeClass
    public static void servers() throws Exception {
        store = AppRun.backend().store();
    }

    /** A fan's profile shows the fan; following back makes us friends, a greeting reaches
     * the backend (the VIP prompt, once dismissed, stays away), and the report menu reports and blocks. */
    @Test
    public void actOnAnotherUsersProfile() throws Exception {
        Store.User me = RelationSteps.loggedIn("Me");
        Store.User eve = RelationSteps.user("Eve");
        // Avatar and album URLs point at the backend's own base URL, so the images load from it.
        String base = AppRun.backend().baseUrl();
        synchronized (store) {
            eve.signature = "hello there";
            eve.avatar = base + "avatar/eve.jpg";
            eve.album.add(base + "album/eve2.jpg");
        }
        // Eve follows me, which makes her a fan; fanProfile opens her profile from there.
        RelationSteps.follows(eve, me);
        PersonageProfileActivity profile = ProfileSteps.fanProfile(eve);
        String shown = AppRun.texts(profile);
        assertTrue(shown, shown.contains("Eve"));
        // the photo pager: the avatar first, then the album's photos
        android.support.v4.view.ViewPager photos =
                (android.support.v4.view.ViewPager) profile.findViewById(R.id.other_profile_viewPager);
        // One page for the avatar plus one per album photo; one photo added to an empty album
        // gives 2.
        assertEquals(1 + eve.album.size(), photos.getAdapter().getCount());

        RelationSteps.tapText(profile, "打招呼");
        assertEquals("发送成功", AppRun.toast("发送成功", 15000));
        // The last greeting in the store must go from me to Eve, compared as "sender>receiver".
        assertEquals(me.uid + ">" + eve.uid, store.greetings.get(store.greetings.size() - 1).uid + ">"
                + store.greetings.get(store.greetings.size() - 1).toUid);
        // not a VIP: the VIP/flower prompt; once dismissed it stays away
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        // The toast count before the second greeting; a later count above it shows the greeting
        // got an answer.
        int toasts = ShadowToast.shownToastCount();
        RelationSteps.tapText(profile, "打招呼");
        assertTrue(AppRun.until(() -> ShadowToast.shownToastCount() > toasts, 15000));
        // No dialog holding the VIP chat button may be showing after the second greeting.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && dialog.findViewById(R.id.button_vip_pchat) != null);
        }

        profile.findViewById(R.id.fav_lienar).performClick();
        assertEquals("关注成功", AppRun.toast("关注成功", 15000));
        // Following a fan back makes the relation mutual in the store.
        assertTrue(store.mutual(me.uid, eve.uid));
    

        profile.findViewById(R.id.img_right).performClick();
        ProfileSteps.reportMenu(profile, "举报");
        assertEquals("举报成功", AppRun.toast("举报成功", 15000));
        assertEquals(eve.uid, store.reports.get(store.reports.size() - 1).get("to_uid"));
        // A successful report closes the profile, so it is opened again for the block below.
        assertTrue(profile.isFinishing());

        profile = ProfileSteps.fanProfile(eve);
        profile.findViewById(R.id.img_right).performClick();
        ProfileSteps.reportMenu(profile, "拉黑");
        assertEquals("拉黑成功", AppRun.toast("拉黑成功", 15000));
        assertTrue(store.blocked(me.uid, eve.uid));
        // Blocking also removes my follow of Eve.
        assertFalse(store.follows(me.uid, eve.uid));
    }

    /** My profile page, its edit screen: a new nickname and signature are saved on the backend. */
    @Test
    public void editMyNicknameAndSignature() throws Exception {
        Store.User me = RelationSteps.loggedIn("Mira");
        ProfileActivity edit = ProfileSteps.editScreen();

        ProfileSteps.tap(edit.findViewById(R.id.profile_nickname));
        // typeAndSave fills the editor opened by the tap and saves it; the value then shows on the
        // edit screen.
        ProfileSteps.typeAndSave(edit, "Mira Q");
        ProfileSteps.tap(edit.findViewById(R.id.profile_signature));
        ProfileSteps.typeAndSave(edit, "out for a walk");
        assertEquals("Mira Q", ((TextView) edit.findViewById(R.id.profile_nickname)).getText().toString());

        ProfileSteps.tap(edit.findViewById(R.id.profile_back));
        // Leaving through the back button sends the changes; the store holds them once the toast
        // shows.
        assertEquals("资料更新成功", AppRun.toast("资料更新成功", 15000));
        assertEquals("Mira Q", me.nickname);
        assertEquals("out for a walk", me.signature);
        assertTrue(edit.isFinishing());
    }

    /** My profession, kept by the backend as an id from 1, shows by name; another one
     * picked from the list is saved by its id. */
    @Test
    public void changeMyProfession() throws Exception {
        // Kai is created but not logged in yet, so the career can be set in the store before the
        // app loads the profile.
        Store.User me = RelationSteps.user("Kai");
        synchronized (store) {
            me.career = "11";
        }
        AppRun.login(me.phone, "pass");
        ProfileActivity edit = ProfileSteps.editScreen();
        TextView career = (TextView) edit.findViewById(R.id.profile_profession);
        // Stored id "11" is shown by its name, so the app maps the id to an item of its list.
        assertEquals("学生", career.getText().toString());

        ProfileSteps.tap(career);
        assertEquals(12, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        // Picks index 8 of the 12 items; because ids start from 1, the saved id is "9".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8);
        assertEquals("教育/培训", career.getText().toString());
        ProfileSteps.tap(edit.findViewById(R.id.profile_back));
        // The save happens on back, so the store's career is polled rather than read at once.
        AppRun.until("the career saved", () -> "9".equals(me.career), 15000);
    }

    /** A new avatar from the gallery, cropped, is uploaded to the backend and becomes mine. */
    @Test
    public void uploadANewAvatar() throws Exception {
        final Store.User me = RelationSteps.loggedIn("Ava");
        ProfileActivity edit = ProfileSteps.editScreen();

        ProfileSteps.tap(edit.findViewById(R.id.avatorImageView));
        // pickAndCrop answers the gallery pick and the crop with a photo made by
        // ProfileSteps.photo.
        ProfileSteps.pickAndCrop(edit, ProfileSteps.photo(0x3366cc));
        final String base = AppRun.backend().baseUrl();
        // Uploaded avatars are stored under base + "avatar/"; the current URL is the failure
        // message.
        assertTrue(me.avatar, AppRun.until(() -> me.avatar.startsWith(base + "avatar/"), 10000));
        // Waits for the app's logged-in user record to take the new avatar URL as well.
        AppRun.until(() -> me.avatar.equals(AppRun.users().getCurrentUser().getAvatar()), 15000);
        // Stripping the base URL gives the store's file key, e.g. "avatar/x.jpg" for base +
        // "avatar/x.jpg".
        String path = me.avatar.substring(base.length());
        assertTrue(store.files.get(path).bytes.length > 0);
        assertEquals(me.avatar, AppRun.users().getCurrentUser().getAvatar());
    }

    /** A user's video from the dynamics tab of the profile plays from the backend; the
     * viewer reports it. */
    @Test
    public void watchAUsersVideoAndReportIt() throws Exception {
        Store.User me = RelationSteps.loggedIn("Me");
        Store.User vic = RelationSteps.user("Vic");
        // videoPost adds a video post by Vic with the given bytes as its file.
        Store.Post post = ProfileSteps.videoPost(vic, new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
        RelationSteps.follows(vic, me);
        PersonageProfileActivity profile = ProfileSteps.fanProfile(vic);
        RelationSteps.tapText(profile, "动态");
        AppRun.shows(profile, R.id.videoImageView);
        // The post is Vic's, so the delete button of its row is hidden.
        assertFalse(profile.findViewById(R.id.button_del).isShown()); // his post: no delete/resend
        ProfileSteps.tap(profile.findViewById(R.id.videoImageView));
        VideoPlayActivity player = RelationSteps.open(profile, VideoPlayActivity.class);

        String playing = shadowOf((VideoView) player.findViewById(R.id.video)).getVideoURIString();
        assertEquals(post.videoUrl, playing);
        // Takes the last path segment without its final four characters, e.g. ".../abc.mp4" gives
        // "abc", the key of the play counter.
        String name = playing.substring(playing.lastIndexOf('/') + 1, playing.length() - 4);
        // Exactly one play must be counted for that name.
        assertTrue(AppRun.until(() -> Integer.valueOf(1).equals(store.plays.get(name)), 5000));
        assertEquals(View.VISIBLE, player.findViewById(R.id.moreButton).getVisibility());
        ProfileSteps.tap(player.findViewById(R.id.moreButton));
        assertEquals("举报成功", AppRun.toast("举报成功", 15000));
        // The report carries both the author's uid and the post id "did".
        assertEquals(vic.uid + " " + post.did, store.reports.get(store.reports.size() - 1).get("to_uid") + " "
                + store.reports.get(store.reports.size() - 1).get("did"));
        // Reporting closes the player.
        assertTrue(player.isFinishing());
    }

    /** The edit screen's video row: after the countdown the front camera records, the
     * segments are joined into one video, which is uploaded; the backend puts it in review. */
    @Test
    public void recordAndUploadAnAuthenticationVideo() throws Exception {
        Store.User me = RelationSteps.loggedIn("Val");
        // cameras sets up the cameras the recording uses, before the screen opens.
        ProfileSteps.cameras();
        ProfileActivity edit = ProfileSteps.editScreen();
        RelationSteps.tapText(edit, edit.getString(R.string.pf_video));
        VideoSplashActivity splash = RelationSteps.open(edit, VideoSplashActivity.class);

        // recordOn records and returns the path of the joined file, whose bytes are later compared
        // with what the backend keeps.
        byte[] joined = java.nio.file.Files.readAllBytes(new java.io.File(ProfileSteps.recordOn(splash)).toPath());
        assertTrue("the joined video has the recorded sound track",
                new String(joined, java.nio.charset.StandardCharsets.ISO_8859_1).contains("soun"));

        ProfileSteps.tap(splash.findViewById(R.id.up_video_2_server));
        // The auth entry appears once the upload is handled, and the toast follows.
        assertTrue(AppRun.until(() -> store.auths.containsKey(me.uid), 10000));
        assertEquals("上传成功", AppRun.toast("上传成功", 15000));
        // Status 2 is the value the store holds for an uploaded video in review.
        assertEquals(2, store.auths.get(me.uid).status);
        // The file key is "dynamic/", then the first two and the next two characters of the uid's
        // md5, then the auth's file name and ".mp4"; an md5 starting "ab12" gives
        // "dynamic/ab/12/NAME.mp4".
        String dir = Store.md5(me.uid);
        assertTrue(java.util.Arrays.equals(joined, store.files.get("dynamic/" + dir.substring(0, 2) + "/"
                + dir.substring(2, 4) + "/" + store.auths.get(me.uid).fileName + ".mp4").bytes));
    }
}
