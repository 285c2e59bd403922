/*
 * Checks the refusals and error answers of the relation lists. It covers a follow back the server
 * refuses, a cancelled unfollow, a fan cleaning that fails once and then works, a failed blacklist
 * removal, and the effect of blocking a friend. Error cases use backend.answerOnce to replace the
 * next answer for one request path with a failing JSON reply, then check that the screen shows it
 * and that the store and local cache keep their state. fansOf opens the fans list from the Me tab
 * and waits for a fan's row. followButton finds that row's follow button and fails with the
 * screen's texts when the row is missing.
 */
package com.belrevex.moca.view.setting.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.cache.BlacklistCache;
import com.belrevex.moca.mediator.FriendMediator;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.stubserver.BackendServer;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.RelationSteps;
import com.belrevex.moca.view.setting.BlackListActivity;
import com.belrevex.moca.view.setting.PrivacyActivity;
import com.belrevex.moca.view.setting.SettingPersonalActivity;
import com.belrevex.moca.view.setting.SettingsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Rules and error paths of the relation lists (friends, follows, fans, blacklist). */
@RunWith(RobolectricTestRunner.class)
public class RelationRulesTest {
    private static BackendServer backend;
    private static Store store;

    @BeforeClass
    public static void servers() throws Exception {
        backend = AppRun.backend();
        store = backend.store();
    }

    private static FansActivity fansOf(Store.User fan) throws Exception {
        SettingsActivity meTab = RelationSteps.meTab();
        RelationSteps.tapText(meTab, "粉丝");
        FansActivity fans = RelationSteps.open(meTab, FansActivity.class);
        // Waits for the fan's row, so callers can look up its buttons without polling.
        RelationSteps.listed(fans, fan.nickname);
        return fans;
    }

    private static TextView followButton(android.app.Activity screen, String nickname) {
        View row = RelationSteps.rowWith(screen.getWindow().getDecorView(), nickname);
        // The screen's texts go into the failure message, so a missing row shows what was listed
        // instead.
        assertNotNull(nickname + " not listed:\n" + AppRun.texts(screen), row);
        return (TextView) row.findViewById(R.id.relation_fav_btnImg);
    }

    /** A fan who has blocked me cannot be followed back: the server's refusal is shown, nothing changes. */
    @Test
    public void followBackRefusedByAFanWhoBlockedMe() throws Exception {
        Store.User me = RelationSteps.loggedIn("Me");
        Store.User ed = RelationSteps.user("Ed");
        RelationSteps.follows(ed, me);
        // Ed both follows and blocks me: the follow makes Ed a fan, and the block is what the
        // server refuses the follow back on.
        RelationSteps.blocks(ed, me);
        FansActivity fans = fansOf(ed);

        TextView button = followButton(fans, "Ed");
        button.performClick();
        // The toast is awaited for up to 15 s; on refusal the store has no follow and the label
        // stays this_follow_ta.
        assertEquals("数据操作失败", AppRun.toast("数据操作失败", 15000));
        assertFalse(store.follows(me.uid, ed.uid));
        assertEquals(fans.getString(R.string.this_follow_ta), button.getText().toString());
    }

    /** Unfollowing asks first (a friend is told so); cancelling keeps the follow. */
    @Test
    public void unfollowWaitsForConfirmation() throws Exception {
        Store.User me = RelationSteps.loggedIn("Me");
        Store.User fay = RelationSteps.user("Fay");
        RelationSteps.follows(me, fay);
        // A mutual follow, so the confirm dialog uses the friends' wording checked below.
        RelationSteps.follows(fay, me);
        SettingsActivity meTab = RelationSteps.meTab();
        RelationSteps.tapText(meTab, "关注");
        FavouriteActivity favourites = RelationSteps.open(meTab, FavouriteActivity.class);
        RelationSteps.listed(favourites, "Fay");

        followButton(favourites, "Fay").performClick();
        // Lets the dialog come up before the latest dialog is read.
        AppRun.settle(200);
        assertNotNull(RelationSteps.withText(
                org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "你们是好友，确定取消关注Ta"));
        RelationSteps.tapInDialog("取消");
        // Waits 300 ms before reading the store, which must still show the mutual follow after the
        // cancel.
        AppRun.settle(300);
        assertTrue(store.mutual(me.uid, fay.uid));
    }

    /** "清理" on the fans list drops banned fans on the server; a failed request shows its message. */
    @Test
    public void cleaningDropsBannedFans() throws Exception {
        Store.User me = RelationSteps.loggedIn("Me");
        Store.User gus = RelationSteps.user("Gus");
        Store.User hal = RelationSteps.user("Hal");
        RelationSteps.follows(gus, me);
        RelationSteps.follows(hal, me);
        synchronized (store) {
            // Hal is banned and Gus is not; cleaning should drop only Hal's follow.
            hal.banned = true;
        }
        FansActivity fans = fansOf(gus);

        // The first ClearRelation request is answered with result -4901 and its msg; the app shows
        // that msg as the toast, and Hal still follows me.
        backend.answerOnce("moca/Focus/ClearRelation", "{\"result\":-4901,\"msg\":\"cleaning is paused\",\"data\":null}");
        fans.findViewById(R.id.tv_right).performClick();
        RelationSteps.tapInDialog(R.id.button_sure);
        assertEquals("cleaning is paused", AppRun.toast("cleaning is paused", 15000));
        assertTrue(store.follows(hal.uid, me.uid));

        // The second attempt gets the backend's normal answer, since answerOnce covered only one
        // request.
        fans.findViewById(R.id.tv_right).performClick();
        RelationSteps.tapInDialog(R.id.button_sure);
        AppRun.until("the cleaning notice", () -> RelationSteps.withText(
                org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "已经你加入到清理队列中，预计1～2个工作日内清理完成") != null, 15000);
        View done = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNull(RelationSteps.withText(done, "确定")); // one "知道了" button, not the question's pair
        // Cleaning removed the banned fan's follow and kept the other one.
        assertFalse(store.follows(hal.uid, me.uid));
        assertTrue(store.follows(gus.uid, me.uid));
    }

    /** Letting someone out of the blacklist that the server refuses keeps the row and the local list. */
    @Test
    public void failedBlacklistRemovalKeepsTheRow() throws Exception {
        Store.User me = RelationSteps.loggedIn("Me");
        Store.User ivy = RelationSteps.user("Ivy");
        FriendMediator friendMediator = AppRun.mediator("FriendMediator");
        friendMediator.addToBlacklist(me.uid, ivy.uid);
        SettingsActivity meTab = RelationSteps.meTab();
        meTab.findViewById(R.id.tv_right).performClick();
        SettingPersonalActivity settings = RelationSteps.open(meTab, SettingPersonalActivity.class);
        RelationSteps.tapText(settings, "隐私");
        PrivacyActivity privacy = RelationSteps.open(settings, PrivacyActivity.class);
        RelationSteps.tapText(privacy, "黑名单");
        BlackListActivity blacklist = RelationSteps.open(privacy, BlackListActivity.class);
        RelationSteps.listed(blacklist, "Ivy");

        backend.answerOnce("moca/Focus/Del", "{\"result\":-4902,\"msg\":\"try later\",\"data\":null}");
        // Removal requests logged before the tap are counted, so the wait below looks for one more
        // than this count rather than for any request at all.
        int asked = java.util.Collections.frequency(backend.requestLog(), "moca/focus/del");
        RelationSteps.rowWith(blacklist.getWindow().getDecorView(), "Ivy").findViewById(R.id.button_delete).performClick();
        AppRun.until("the removal request",
                () -> java.util.Collections.frequency(backend.requestLog(), "moca/focus/del") > asked, 15000);
        // Half a second after the refused request lets the app act on the answer before the row is
        // checked.
        AppRun.settle(500);
        assertNotNull(RelationSteps.rowWith(blacklist.getWindow().getDecorView(), "Ivy"));
        assertTrue(store.blocked(me.uid, ivy.uid));
        // Neither the backend block nor the locally cached blacklist changed.
        assertTrue(Arrays.asList(BlacklistCache.getBlacklist(me.uid, true)).contains(ivy.uid));
    }

    /** Blocking a friend ends my follow: the friend leaves my friends and my follow list. */
    @Test
    public void blockingAFriendEndsTheFriendship() throws Exception {
        Store.User me = RelationSteps.loggedIn("Me");
        Store.User jo = RelationSteps.user("Jo");
        RelationSteps.follows(me, jo);
        RelationSteps.follows(jo, me);
        FriendMediator friendMediator = AppRun.mediator("FriendMediator");
        // One mutual follow gives a friends count of 1 before the block.
        assertEquals(1, friendMediator.getFriendBean(me.uid).getFriendsCount());

        friendMediator.addToBlacklist(me.uid, jo.uid);
        // Blocking through the mediator takes Jo out of the friends count at once, from 1 to 0.
        assertEquals(0, friendMediator.getFriendBean(me.uid).getFriendsCount());
        // Jo must also be absent from the first page of my follows.
        for (Person p : friendMediator.getFollowingPage(me.uid, "", "20").getDataList()) {
            assertFalse(jo.uid.equals(p.getUid()));
        }
    }
}
