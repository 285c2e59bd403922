/*
 * Runs each relation list from the Me tab, with data placed directly in the shared backend store,
 * then checks both the screen and the store. Every test logs in a fresh user through RelationSteps
 * and builds follows, groups or blocks. It then opens the list by tapping its label on the Me tab
 * and waits for rows before asserting. Changes made by taps (unfollow, follow back, unblock) are
 * checked on the store afterwards, and for the blacklist in the local BlacklistCache too. The
 * store comes from the backend started once for the class in servers().
 */
package com.belrevex.moca.view.setting.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.cache.BlacklistCache;
import com.belrevex.moca.mediator.FriendMediator;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.RelationSteps;
import com.belrevex.moca.view.setting.BlackListActivity;
import com.belrevex.moca.view.setting.PrivacyActivity;
import com.belrevex.moca.view.setting.SettingPersonalActivity;
import com.belrevex.moca.view.setting.SettingsActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The relation lists (friends, follows, fans, blacklist) from the app's start: launcher, main
 * screen, Me tab, then the route the Me screen gives to each relation list, on the backend
 * stand-in, logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class RelationJobsTest {
    private static Store store;

    @BeforeClass
    public static void servers() throws Exception {
        store = AppRun.backend().store();
    }

    /** Mutual follows only, under their pinyin letters, letters in order, as the index bar. */
    @Test
    public void friendsAreMutualFollowsUnderTheirPinyinLetter() throws Exception {
        Store.User me = RelationSteps.loggedIn("Me");
        Store.User anna = null;
        // Each name becomes a mutual follow, so all four are friends; the digit-led "007" and the
        // Chinese names test the letter grouping.
        for (String name : new String[] {"张伟", "Anna", "李雷", "007"}) {
            Store.User u = RelationSteps.user(name);
            RelationSteps.follows(me, u);
            RelationSteps.follows(u, me);
            // Keeps Anna's user for the uid check at the end; the ternary leaves anna unchanged
            // for the other names.
            anna = "Anna".equals(name) ? u : anna;
        }
        // A one-way follow, which must not appear among the friends.
        RelationSteps.follows(me, RelationSteps.user("OneWay"));
        SettingsActivity meTab = RelationSteps.meTab();

        RelationSteps.tapText(meTab, "好友");
        FriendsActivity friends = RelationSteps.open(meTab, FriendsActivity.class);
        // Waits until Anna's row is shown, so the adapter is filled before it is read.
        RelationSteps.listed(friends, "Anna");

        ListView list = (ListView) friends.findViewById(android.R.id.list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Only FriendsGroupInfo rows are kept; dataType 2 marks a letter heading, whose title
            // is recorded, and other rows record the person's nickname.
            if (row instanceof FriendsGroupInfo) {
                FriendsGroupInfo info = (FriendsGroupInfo) row;
                rows.append(info.getDataType() == 2 ? info.getTitle() : info.getPerson().getNickName()).append(' ');
            }
        }
        // "007" starts with a digit and falls under "#", which comes first; 李雷 goes under L and 张伟
        // under Z by their pinyin, and OneWay is absent.
        assertEquals("# 007 A Anna L 李雷 Z 张伟 ", rows.toString());
        IndexLinearLayout index = (IndexLinearLayout) friends.findViewById(R.id.layout);
        // The index bar lists exactly the headings that have rows, in the same order.
        assertEquals(Arrays.asList("#", "A", "L", "Z"), Arrays.asList(RelationSteps.texts(index)));

        RelationSteps.tapRow(friends, "Anna");
        // Tapping a friend starts the profile screen with that friend's uid as the "o_uid" extra;
        // the start is awaited for up to one second.
        Intent profile = AppRun.nextStarted(friends, 1000);
        assertEquals(PersonageProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(anna.uid, profile.getStringExtra("o_uid"));
    }

    /** The users and groups I follow; unfollowing one (confirmed) ends the follow on the backend. */
    @Test
    public void unfollowFromTheFollowList() throws Exception {
        Store.User me = RelationSteps.loggedIn("Me");
        Store.User bo = RelationSteps.user("Bo");
        RelationSteps.follows(me, bo);
        // Store edits are made under the store's lock, as in every other direct store change in
        // these tests.
        synchronized (store) {
            Store.Group hikers = store.newGroup(bo.uid);
            hikers.nickname = "Hikers";
            // Adding my uid to the group's fans, with the current time as value, makes me a
            // follower of the group.
            hikers.fans.put(me.uid, System.currentTimeMillis());
        }
        SettingsActivity meTab = RelationSteps.meTab();

        RelationSteps.tapText(meTab, "关注");
        FavouriteActivity favourites = RelationSteps.open(meTab, FavouriteActivity.class);
        // Only the user follow is counted in this line; the group shows on the groups tab checked
        // at the end. The screen texts serve as the failure message.
        assertTrue(AppRun.texts(favourites), AppRun.until(() -> AppRun.texts(favourites).contains("1位关注\n"), 15000));
        View row = RelationSteps.rowWith(favourites.getWindow().getDecorView(), "Bo");
        TextView button = (TextView) row.findViewById(R.id.relation_fav_btnImg);
        assertEquals(favourites.getString(R.string.this_follow), button.getText().toString());

        button.performClick();
        // Unfollowing goes through a confirm dialog; the toast and the store change only come
        // after its "确定".
        RelationSteps.tapInDialog("确定");
        assertEquals("已取消关注", AppRun.toast("已取消关注", 15000));
        assertFalse(store.follows(me.uid, bo.uid));
        assertEquals(favourites.getString(R.string.this_follow_ta), button.getText().toString());

        RelationSteps.tapText(favourites, favourites.getString(R.string.fav_groups));
        FavouriteGroupActivity groups = RelationSteps.open(favourites, FavouriteGroupActivity.class);
        // The group follow is untouched by the user unfollow and is still listed under its own
        // tab.
        assertTrue(AppRun.texts(groups), AppRun.until(() -> AppRun.texts(groups).contains("Hikers"), 15000));
    }

    /** My fans, new ones marked; following one back makes us friends on the backend. */
    @Test
    public void followBackAFan() throws Exception {
        Store.User me = RelationSteps.loggedIn("Me");
        Store.User cy = RelationSteps.user("Cy");
        RelationSteps.follows(cy, me);
        SettingsActivity meTab = RelationSteps.meTab();

        RelationSteps.tapText(meTab, "粉丝");
        FansActivity fans = RelationSteps.open(meTab, FansActivity.class);
        // Expected order: the count line, the "新的粉丝" heading, then Cy.
        assertTrue(AppRun.texts(fans), AppRun.until(() -> AppRun.texts(fans).contains("1位粉丝\n新的粉丝\nCy\n"), 15000));
        View row = RelationSteps.rowWith(fans.getWindow().getDecorView(), "Cy");
        TextView button = (TextView) row.findViewById(R.id.relation_fav_btnImg);
        assertEquals(fans.getString(R.string.this_follow_ta), button.getText().toString());

        button.performClick();
        assertEquals("关注成功", AppRun.toast("关注成功", 15000));
        assertTrue(store.mutual(me.uid, cy.uid));
        // After following back, the label changes to this_friend and the store shows a mutual
        // follow.
        assertEquals(fans.getString(R.string.this_friend), button.getText().toString());
    }

    /** A user I blocked (as the profile and chat screens block) is listed and can be let out. */
    @Test
    public void blacklistThroughThePrivacyMenu() throws Exception {
        Store.User me = RelationSteps.loggedIn("Me");
        Store.User di = RelationSteps.user("Di");
        FriendMediator friendMediator = AppRun.mediator("FriendMediator");
        // Blocks through the mediator directly and checks the store at once, so the list screen
        // starts from a known block.
        friendMediator.addToBlacklist(me.uid, di.uid);
        assertTrue(store.blocked(me.uid, di.uid));
        SettingsActivity meTab = RelationSteps.meTab();

        // The Me tab's right title button leads to the personal settings, then privacy, then the
        // blacklist.
        meTab.findViewById(R.id.tv_right).performClick();
        SettingPersonalActivity settings = RelationSteps.open(meTab, SettingPersonalActivity.class);
        RelationSteps.tapText(settings, "隐私");
        PrivacyActivity privacy = RelationSteps.open(settings, PrivacyActivity.class);
        RelationSteps.tapText(privacy, "黑名单");
        BlackListActivity blacklist = RelationSteps.open(privacy, BlackListActivity.class);
        RelationSteps.listed(blacklist, "Di");
        View row = RelationSteps.rowWith(blacklist.getWindow().getDecorView(), "Di");
        assertTrue(AppRun.texts(blacklist), row != null);

        row.findViewById(R.id.button_delete).performClick();
        // Removal is asynchronous; the row leaving the list is awaited before the store and the
        // cache are read.
        AppRun.until("Di's row gone", () -> RelationSteps.rowWith(blacklist.getWindow().getDecorView(), "Di") == null, 15000);
        assertFalse(store.blocked(me.uid, di.uid));
        // The local blacklist cache must drop the uid as well as the backend.
        assertFalse(Arrays.asList(BlacklistCache.getBlacklist(me.uid, true)).contains(di.uid));
    }
}
