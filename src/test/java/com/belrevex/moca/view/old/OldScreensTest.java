/*
 * Exercises the older profile, relation-list and discovery screens under Robolectric against the
 * shared backend. The backend's Store is kept in a static field so tests can seed users and then
 * read what the app sent. Each test creates its users, logs in, starts its entry screen by intent
 * and follows the screen's own controls. It then checks the next started intent, the text on
 * screen or Store records. Most Store changes and checks run inside synchronized (store), and
 * waits use AppRun.until with limits of up to 15000 ms.
 */
package com.belrevex.moca.view.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.mediator.FriendRingFacade;
import com.belrevex.moca.model.friendRing.NewNotice;
import com.belrevex.moca.model.chat.ChatUserBean;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.DiscoverSteps;
import com.belrevex.moca.testing.LaunchSteps;
import com.belrevex.moca.testing.ProfileSteps;
import com.belrevex.moca.testing.RelationSteps;
import com.belrevex.moca.view.chat.ChattingActivity;
import com.belrevex.moca.view.find.DiscoveryActivity;
import com.belrevex.moca.view.find.GangGingFindNewActivity;
import com.belrevex.moca.view.find.HelpGuidActivity;
import com.belrevex.moca.view.find.VideoFindActivity;
import com.belrevex.moca.view.find.VideoPlayActivity;
import com.belrevex.moca.view.nearby.GaodeMapActivity;
import com.belrevex.moca.view.setting.VideoSplashActivity;
import com.belrevex.moca.view.setting.friends.RelationActivity;
import com.belrevex.moca.view.setting.profile.OtherProfileActivity;
import com.belrevex.moca.view.video.VideoDialogActivity;
import com.belrevex.moca.view.viewimage.ViewImagesChatActivity;
import com.belrevex.moca.view.webview.WebviewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The older-version screens. Nothing in the app starts DiscoveryActivity or
 * RelationActivity, so each test launches its entry screen by intent as a logged-in user on the
 * backend stand-in and follows the routes the screens give from there.
 */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
    /**
     * Taken from the backend once for the class; tests read the last report or greeting in it
     * rather than a fixed index.
     */
    private static Store store;

    @BeforeClass
    public static void servers() throws Exception {
        store = AppRun.backend().store();
    }

    /** My follows under their pinyin letters; a row opens the older profile of that user. */
    @Test
    public void followListIsIndexedByLetterAndOpensTheProfile() throws Exception {
        Store.User me = RelationSteps.loggedIn("Lister");
        Store.User anna = RelationSteps.user("Anna");
        // The three names start with a digit, a Latin letter and a Chinese character, so the index
        // must read "#", "A", "Z" in that order, with 张伟 filed under the first letter of its
        // pinyin.
        for (Store.User u : new Store.User[] {RelationSteps.user("张伟"), anna, RelationSteps.user("007")}) {
            RelationSteps.follows(me, u);
        }
        RelationActivity list = AppRun.start(RelationActivity.class, new Intent()
                .putExtra(RelationActivity.EXTRA_RELATION, RelationActivity.RELATION_TYPE_FOLLOWING));
        ViewGroup index = (ViewGroup) list.findViewById(R.id.layout);
        // The letter index is built only after the list has loaded, so the asserts wait for its
        // first child; AppRun.texts(list) serves as the failure message.
        assertTrue(AppRun.texts(list), AppRun.until(() -> index.getChildCount() > 0, 10000));

        assertEquals(Arrays.asList("#", "A", "Z"), Arrays.asList(RelationSteps.texts(index)));
        // 3位关注 must count the three follows made above.
        assertTrue(AppRun.texts(list), AppRun.texts(list).contains("3位关注"));
        RelationSteps.tapRow(list, "Anna");
        Intent profile = AppRun.nextStarted(list, 1000);
        assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The row passes the tapped user's uid under OtherProfileActivity.UID_EXTRA.
        assertEquals(anna.uid, profile.getStringExtra(OtherProfileActivity.UID_EXTRA));
    }

    /** Fans are counted and indexed as people; the list's "新的粉丝" title row is neither. */
    @Test
    public void fanListCountsAndIndexesPeopleOnly() throws Exception {
        Store.User me = RelationSteps.loggedIn("Famed");
        RelationSteps.follows(RelationSteps.user("Ben"), me);
        RelationSteps.follows(RelationSteps.user("张伟"), me);
        RelationActivity list = AppRun.start(RelationActivity.class, new Intent()
                .putExtra(RelationActivity.EXTRA_RELATION, RelationActivity.RELATION_TYPE_FOLLOWERS));
        ViewGroup index = (ViewGroup) list.findViewById(R.id.layout);
        assertTrue(AppRun.texts(list), AppRun.until(() -> index.getChildCount() > 0, 10000));

        // Only B (Ben) and Z (张伟) appear and the count is 2, so the title row adds neither a
        // letter nor a person.
        assertEquals(Arrays.asList("B", "Z"), Arrays.asList(RelationSteps.texts(index)));
        assertTrue(AppRun.texts(list), AppRun.texts(list).contains("2位粉丝"));
    }

    /** The older profile names the user's profession; its photo opens the viewer, and its
     * report control reports the user to the backend. */
    @Test
    public void olderProfileViewsThePhotoAndReports() throws Exception {
        RelationSteps.loggedIn("Judge");
        Store.User di = RelationSteps.user("Di");
        // Career code and avatar are set under the store's lock before the profile starts, so its
        // first request already sees them.
        synchronized (store) {
            di.career = "3";
            // The avatar URL points at the backend's own base URL.
            di.avatar = AppRun.backend().baseUrl() + "avatar/di.jpg";
        }
        OtherProfileActivity profile = AppRun.start(OtherProfileActivity.class,
                new Intent().putExtra(OtherProfileActivity.UID_EXTRA, di.uid));
        TextView career = (TextView) profile.findViewById(R.id.other_profile_profession);
        // Career code "3" must be shown as 商业/服务业/个体经营; the text is filled in only after the
        // profile's request returns, hence the wait.
        assertTrue(AppRun.until(() -> "商业/服务业/个体经营".equals(career.getText().toString()), 10000));

        RelationSteps.tapText(profile, profile.getString(R.string.old_view_image));
        Intent viewer = AppRun.nextStarted(profile, 1000);
        assertEquals(ViewImagesChatActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the avatar URL as the first entry of its "images" array.
        assertEquals(di.avatar, viewer.getStringArrayExtra("images")[0]);

        profile.findViewById(R.id.img_right).performClick();
        // img_right opens the menu, and choosing 举报 there sends the report that the toast
        // confirms.
        ProfileSteps.reportMenu(profile, "举报");
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        // The newest report, the last in the list, must name Di as to_uid.
        assertEquals(di.uid, store.reports.get(store.reports.size() - 1).get("to_uid"));
    }

    /** The profile shows the user; following makes a mutual follow on the backend, then chat opens. */
    @Test
    public void followingFromTheProfileMakesFriendsWhoCanChat() throws Exception {
        Store.User me = RelationSteps.loggedIn("Visitor");
        Store.User bo = RelationSteps.user("Bo");
        // Bo already follows me, so following him from the profile makes the follow mutual and the
        // button must read 相互关注.
        RelationSteps.follows(bo, me);
        OtherProfileActivity profile = AppRun.start(OtherProfileActivity.class,
                new Intent().putExtra(OtherProfileActivity.UID_EXTRA, bo.uid));
        TextView nickname = (TextView) profile.findViewById(R.id.other_profile_nickname);
        assertTrue(AppRun.until(() -> "Bo".equals(nickname.getText().toString()), 10000));
        assertEquals(bo.uid, ((TextView) profile.findViewById(R.id.other_profile_uid)).getText().toString());
        // The chat row stays hidden until the follow is mutual; it is clicked only after the
        // follow below.
        assertEquals(View.GONE, profile.findViewById(R.id.other_profile_chat_lienar).getVisibility());

        profile.findViewById(R.id.favTextView).performClick();
        TextView fav = (TextView) profile.findViewById(R.id.favTextView);
        assertTrue(AppRun.until(() -> "相互关注".equals(fav.getText().toString()), 10000));
        synchronized (store) {
            // The backend must hold the follow from me to Bo, not only the changed label.
            assertTrue(store.follows(me.uid, bo.uid));
        }

        profile.findViewById(R.id.other_profile_chat_lienar).performClick();
        Intent chat = AppRun.nextStarted(profile, 1000);
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen gets the other user as a serialized ChatUserBean under KEY_CHATUSER.
        ChatUserBean with = (ChatUserBean) chat.getSerializableExtra("KEY_CHATUSER");
        assertEquals(bo.uid, with.getCurChatUserId());
        assertEquals("Bo", with.getCurChatUserName());
    }

    /** The loaded profile drops its spinner; its video row invites a user without a video,
     * also after one that failed, and plays a verified user's video for a VIP viewer. */
    @Test
    public void videoRowInvitesOrPlays() throws Exception {
        Store.User me = RelationSteps.user("Vip");
        Store.User ed = RelationSteps.user("Ed");
        Store.User flo = RelationSteps.user("Flo");
        synchronized (store) {
            // Level 1 makes me a VIP viewer and isAuth 1 marks Flo as verified; Ed keeps the
            // defaults and is the user without a video.
            me.level = 1;
            flo.isAuth = 1;
        }
        AppRun.login(me.phone, "pass");
        OtherProfileActivity profile = AppRun.start(OtherProfileActivity.class,
                new Intent().putExtra(OtherProfileActivity.UID_EXTRA, ed.uid));
        View loading = profile.findViewById(R.id.other_profile_loading_img);
        // The loading image goes out of view once the profile has loaded, and the rows are tapped
        // only after that.
        assertTrue(AppRun.until(() -> !loading.isShown(), 10000));
        ConnectivityManager cm = (ConnectivityManager) profile.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Clearing the active network makes the app see no connection; the original info is saved
        // in online and restored after the failing invite.
        shadowOf(cm).setActiveNetworkInfo(null); // offline: this invite fails
        RelationSteps.tapText(profile, "邀请");
        AppRun.loaded();
        shadowOf(cm).setActiveNetworkInfo(online);
        AppRun.settle(800); // the row takes no tap within 800 ms of the last (isFastDoubleClick)
        RelationSteps.tapText(profile, "邀请");
        assertTrue(AppRun.until(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        synchronized (store) {
            Store.Greeting sent = store.greetings.get(store.greetings.size() - 1);
            // Recipient and type are joined into one string, such as Ed's uid followed by " 1", so
            // a mismatch in either shows both.
            assertEquals(ed.uid + " 1", sent.toUid + " " + sent.type);
        }

        profile = AppRun.start(OtherProfileActivity.class,
                new Intent().putExtra(OtherProfileActivity.UID_EXTRA, flo.uid));
        // Flo's verified state shows the video row; tapping its video label must start the player
        // within 15000 ms.
        AppRun.shows(profile, R.id.other_profile_video_yes_rela);
        AppRun.settle(800); // the row takes no tap within 800 ms of the last (isFastDoubleClick)
        RelationSteps.tapText(profile, profile.getString(R.string.pp_video));
        Intent play = AppRun.nextStarted(profile, 15000);
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
    }

    /** Discovery, "encounters": the stand-in's bubbles; a bubble opens its user's profile. */
    @Test
    public void encountersListTheBubblesAndOpenTheirUser() throws Exception {
        double[] at = DiscoverSteps.place();
        // Both users are placed at the base point, so Eve's bubble is near the seeker.
        Store.User me = LaunchSteps.userAt("Seeker", 1, false, at[0], at[1]);
        Store.User eve = LaunchSteps.userAt("Eve", 0, false, at[0], at[1]);
        // The bubble's place, Cafe Nord, appears in the list wrapped as 我在Cafe Nord等你.
        LaunchSteps.publishBubble(eve, "Cafe Nord");
        AppRun.login(me.phone, "pass-Seeker");
        DiscoveryActivity discovery = AppRun.start(DiscoveryActivity.class, new Intent());

        RelationSteps.tapText(discovery, "偶遇");
        GangGingFindNewActivity board = RelationSteps.open(discovery, GangGingFindNewActivity.class);
        assertTrue(AppRun.texts(board), AppRun.until(() -> AppRun.texts(board).contains("我在Cafe Nord等你"), 10000));
        RelationSteps.tapRow(board, "我在Cafe Nord等你");
        Intent profile = AppRun.nextStarted(board, 1000);
        assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The bubble row passes its owner's uid under the key o_uid.
        assertEquals(eve.uid, profile.getStringExtra("o_uid"));
    }

    /** Discovery's guide is the built-in screen until the launcher has the backend's config,
     * then the backend's help page; its map entry opens the map of nearby people. */
    @Test
    public void guideAndMapEntriesOpenTheirScreens() throws Exception {
        Store.User me = DiscoverSteps.user("Guided", 1, 0, 0);
        AppRun.login(me.phone, "pass");
        DiscoveryActivity discovery = AppRun.start(DiscoveryActivity.class, new Intent());
        RelationSteps.tapText(discovery, "使用指南");
        // Logged in but with no main screen run yet, the guide entry opens HelpGuidActivity.
        RelationSteps.open(discovery, HelpGuidActivity.class);

        // The main screen runs as me before a fresh discovery screen starts, and the same guide
        // entry then opens the web page instead.
        DiscoverSteps.mainScreenAs(me);
        discovery = AppRun.start(DiscoveryActivity.class, new Intent());
        RelationSteps.tapText(discovery, "使用指南");
        Intent help = AppRun.nextStarted(discovery, 1000);
        assertEquals(WebviewActivity.class.getName(), help.getComponent().getClassName());
        // URL and title are joined so that one assert checks both; the URL is the backend base
        // plus faq/faq-mobile1.html.
        assertEquals(AppRun.backend().baseUrl() + "faq/faq-mobile1.html 使用指南",
                help.getStringExtra("url") + " " + help.getStringExtra("title"));

        RelationSteps.tapText(discovery, "地图");
        RelationSteps.open(discovery, GaodeMapActivity.class);
    }

    /** Discovery's badge shows the count of a new comment notice. */
    @Test
    public void discoveryShowsTheCountOfANewCommentNotice() throws Exception {
        Store.User me = DiscoverSteps.user("Noticed", 1, 0, 0);
        AppRun.login(me.phone, "pass");
        DiscoveryActivity discovery = AppRun.start(DiscoveryActivity.class, new Intent());
        NewNotice notice = new NewNotice();
        notice.setType(NewNotice.NoticeType.COMMENT);
        notice.setCount(3);
        notice.setUid(me.uid);
        // The notice goes out as a broadcast on FriendRingFacade.NEW_NOTICE_ACTION, with the
        // NewNotice under "NewNotice", my uid and a count of 3.
        discovery.sendBroadcast(new Intent(FriendRingFacade.NEW_NOTICE_ACTION).putExtra("NewNotice", notice));
        // Lets the receiver run before the badge is read.
        AppRun.idle(100);
        TextView count = (TextView) discovery.findViewById(R.id.countTextView);
        // Folding visibility into the compared value makes a hidden badge fail as "hidden" instead
        // of passing on its text.
        assertEquals("3", count.getVisibility() == View.VISIBLE ? count.getText().toString() : "hidden");
    }

    /** Discovery, "find by video": the stand-in's videos; unverified, "verify" leads to recording. */
    @Test
    public void videoListShowsVideosAndSendsTheUnverifiedToVerify() throws Exception {
        Store.User me = DiscoverSteps.user("Looker", 1, 0, 0);
        Store.User vera = DiscoverSteps.user("Vera", 0, 0, 0);
        Store.Post video = DiscoverSteps.videoPost(vera, "dancing in the rain");
        AppRun.login(me.phone, "pass");
        DiscoveryActivity discovery = AppRun.start(DiscoveryActivity.class, new Intent());

        RelationSteps.tapText(discovery, "视频找人");
        VideoFindActivity videos = RelationSteps.open(discovery, VideoFindActivity.class);
        assertTrue(AppRun.texts(videos), AppRun.until(() -> AppRun.texts(videos).contains("dancing in the rain"), 10000));
        View tile = RelationSteps.withText(videos.getWindow().getDecorView(), "dancing in the rain");
        // Climbs from the caption's TextView to the view directly under the GridView, the whole
        // tile, and clicks that.
        while (!(tile.getParent() instanceof GridView)) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        Intent play = AppRun.nextStarted(videos, 1000);
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the clicked post's did under VideoPlayActivity.DID.
        assertEquals(video.did, play.getStringExtra(VideoPlayActivity.DID));

        // Looker has no isAuth set, so 视频认证 opens the VideoDialogActivity prompt, and 去视频认证 there
        // leads on to VideoSplashActivity.
        RelationSteps.tapText(videos, "视频认证");
        VideoDialogActivity prompt = RelationSteps.open(videos, VideoDialogActivity.class);
        RelationSteps.tapText(prompt, "去视频认证");
        RelationSteps.open(prompt, VideoSplashActivity.class);
    }

    /** Rule: ending a mutual follow asks first; only "确定" ends it, and say hi replaces chat. */
    @Test
    public void unfollowingAFriendAsksFirst() throws Exception {
        Store.User me = RelationSteps.loggedIn("Friend");
        Store.User cy = RelationSteps.user("Cy");
        // Follows in both directions make the friendship mutual before the profile opens.
        RelationSteps.follows(me, cy);
        RelationSteps.follows(cy, me);
        OtherProfileActivity profile = AppRun.start(OtherProfileActivity.class,
                new Intent().putExtra(OtherProfileActivity.UID_EXTRA, cy.uid));
        TextView fav = (TextView) profile.findViewById(R.id.favTextView);
        assertTrue(AppRun.until(() -> "相互关注".equals(fav.getText().toString()), 10000));

        fav.performClick();
        // The click alone must not end the follow: after a short settle the backend still holds
        // it.
        AppRun.settle(200);
        synchronized (store) {
            assertTrue(store.follows(me.uid, cy.uid));
        }
        // Only confirming with 确定 sends the unfollow, after which the label falls back to 关注.
        RelationSteps.tapInDialog("确定");
        assertTrue(AppRun.until(() -> "关注".equals(fav.getText().toString()), 10000));
        synchronized (store) {
            assertFalse(store.follows(me.uid, cy.uid));
        }
        // With the follow ended, the chat row is hidden and the say-hi row shown in its place.
        assertEquals(View.GONE, profile.findViewById(R.id.other_profile_chat_lienar).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.other_profile_sayhi_lienar).getVisibility());
    }

    /** Rule: a video-verified user's "视频认证" only says so; no prompt opens. */
    @Test
    public void aVerifiedUserIsToldInsteadOfPrompted() throws Exception {
        Store.User me = DiscoverSteps.user("Verified", 1, 0, 0);
        synchronized (store) {
            // isAuth 1 marks the viewer as already video-verified.
            me.isAuth = 1;
        }
        AppRun.login(me.phone, "pass");
        VideoFindActivity videos = AppRun.start(VideoFindActivity.class, new Intent());

        RelationSteps.tapText(videos, "视频认证");
        // The message 您已通过视频认证 is searched for in the latest dialog's window.
        assertTrue(RelationSteps.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "您已通过视频认证") != null);
        // No screen may start within 300 ms of the tap.
        assertNull(AppRun.nextStarted(videos, 300));
    }
}
