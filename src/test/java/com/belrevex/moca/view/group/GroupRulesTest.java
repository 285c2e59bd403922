/*
 * Drives the group screens under Robolectric against the stub backend that AppRun.backend() starts
 * once for the class. Each test checks what the screens show (toasts, started activities, dialog
 * text) and what the backend's Store holds afterwards. It builds its own users and groups through
 * GroupSteps, logs one in, opens a screen and taps it. It then waits with AppRun.until for the
 * server round trip before asserting. The role, invited and collect helpers are the shared lookups
 * the tests assert on.
 */
package com.belrevex.moca.view.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.BackendServer;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.GroupSteps;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.groupactivities.GroupActivityFriendActivity;
import com.belrevex.moca.view.setting.SettingsActivity;
import com.belrevex.moca.view.setting.friends.MyGroupActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Group rules: one group per owner, join policies, invitations, quit, dismissed groups. */
@RunWith(RobolectricTestRunner.class)
public class GroupRulesTest {
    /**
     * Set once in servers() and shared by every test; its requestLog and store are what the
     * assertions read.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void servers() throws Exception {
        backend = AppRun.backend();
    }

    /** An owner cannot create a second group; an empty name stops the first step. */
    @Test
    public void oneGroupPerOwnerAndANameIsNeeded() throws Exception {
        Store.User me = GroupSteps.loggedIn("Owner1");
        SettingsActivity meTab = GroupSteps.meTab();
        // Click handlers are called directly with a null view, and the group list is then taken
        // from the activity this call started.
        meTab.onClickGroup(null);
        MyGroupActivity mine = GroupSteps.open(meTab, MyGroupActivity.class);
        mine.findViewById(R.id.tv_right).performClick();
        GroupCreateFragmentActivity create = GroupSteps.open(mine, GroupCreateFragmentActivity.class);
        TextView next = create.findViewById(R.id.title_bar_rightTextview);
        ((EditText) create.findViewById(R.id.group_one)).setText("  ");
        next.performClick();
        assertEquals("请输入群组名称", GroupSteps.toast());
        assertEquals("下一步", next.getText().toString());
        create.finish();

        // The group is made straight in the store, so the second tap on tv_right meets an owner
        // who already has one.
        GroupSteps.group(me, "First Group", 0);
        mine.findViewById(R.id.tv_right).performClick();
        // No activity may start from the list within three seconds; the refusal shows only as the
        // toast checked next.
        assertNull(AppRun.nextStarted(mine, 3000));
        assertEquals("暂时只支持创建一个群组", GroupSteps.toast());
    }

    /** Policy 1 lets a visitor in at once (into the chat); policy 2 turns the join button away without asking the server. */
    @Test
    public void joinPolicies() throws Exception {
        Store.User owner = GroupSteps.user("Owner2");
        Store.Group open = GroupSteps.group(owner, "Open Door", 1);
        Store.User owner2 = GroupSteps.user("Owner3");
        Store.Group closed = GroupSteps.group(owner2, "Closed Door", 2);
        Store.User me = GroupSteps.loggedIn("Joiner");

        GroupProfileActivity page = GroupSteps.groupPage(open, null);
        page.findViewById(R.id.rbt_group_join).performClick();
        // Waits up to ten seconds for the store to give the visitor role 0, the value this file
        // expects for one who is in the group.
        assertTrue(AppRun.until(() -> role(open, me) == 0, 10000));
        // joined at once: no application screen, the page goes on into the group's chat
        assertEquals(com.belrevex.moca.view.chat.ChattingActivity.class.getName(),
                AppRun.nextStarted(page, 5000).getComponent().getClassName());
        // and the page, rebuilt for a member, shows the member tabs it hid from the visitor
        assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.radio_group_detail).getVisibility());

        GroupProfileActivity shut = GroupSteps.groupPage(closed, null);
        // Only requests logged after this mark are searched, so traffic from opening the page
        // cannot satisfy or spoil the check.
        int asked = backend.requestLog().size();
        shut.findViewById(R.id.rbt_group_join).performClick();
        assertEquals("不允许任何人加入", GroupSteps.toast());
        // The short settle gives any request the tap might send time to reach the log before the
        // slice is taken.
        AppRun.settle(300);
        assertFalse(backend.requestLog().subList(asked, backend.requestLog().size()).contains("group/chat/apply"));
        // Role 3 is the value this file expects wherever the user ends outside the group, as after
        // quitting or a refused application.
        assertEquals(3, role(closed, me));
    }

    /** A member invites a friend (group/Chat/Invite); the friend joins from the invitation without applying. */
    @Test
    public void invitedFriendJoinsAtOnce() throws Exception {
        Store.User owner = GroupSteps.user("Owner4");
        Store.Group g = GroupSteps.group(owner, "Asked Only", 0);
        Store.User me = GroupSteps.loggedIn("Inviter");
        GroupSteps.member(g, me, 0);
        Store.User friend = GroupSteps.user("Friend4");
        // Each user follows the other, written under the store's lock, so the pair is in place
        // before the friend list is fetched.
        synchronized (backend.store()) {
            backend.store().follow(me.uid, friend.uid);
            backend.store().follow(friend.uid, me.uid);
        }
        GroupProfileActivity page = GroupSteps.groupPage(g, null);
        page.onInviteOthers(null);
        GroupActivityFriendActivity pick = GroupSteps.open(page, GroupActivityFriendActivity.class);
        // Waits for the list's adapter, so the select-all tap comes after the friends are listed.
        AppRun.until("the friends listed", () -> ((android.widget.ListView) pick.findViewById(R.id.group_member_listview)).getAdapter() != null, 15000);
        pick.findViewById(R.id.all_checkbox).performClick();
        pick.findViewById(R.id.ask_imagebutton).performClick();
        // The toast text goes into the failure message; success is an application row of type 2
        // for this group and friend.
        assertTrue("toast " + GroupSteps.toast(), AppRun.until(() -> invited(g, friend), 10000));

        AppRun.login(friend.phone, "pass");
        // The page is opened with the inviter's uid, and the join tap is then expected to bring
        // the friend's role to 0 with no application step.
        GroupProfileActivity asked = GroupSteps.groupPage(g, me.uid);
        asked.findViewById(R.id.rbt_group_join).performClick();
        assertTrue(AppRun.until(() -> role(g, friend) == 0, 10000));
    }

    /** A member quits from the settings tab and is taken to the main screen. */
    @Test
    public void memberQuits() throws Exception {
        Store.User owner = GroupSteps.user("Owner5");
        Store.Group g = GroupSteps.group(owner, "Leaving Soon", 1);
        Store.User me = GroupSteps.loggedIn("Quitter");
        GroupSteps.member(g, me, 0);
        GroupProfileActivity page = GroupSteps.groupPage(g, null);
        ((android.widget.RadioGroup) page.findViewById(R.id.radio_group_detail)).check(R.id.rbt_group_setting);
        AppRun.settle(300);
        page.findViewById(R.id.group_opration).performClick();
        // Confirms the dialog; the next started activity must then be the main screen.
        GroupSteps.tapOnDialog("确认");
        Intent next = AppRun.nextStarted(page, 10000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, role(g, me));
        // Quitting must leave the group itself in place.
        assertFalse(g.dismissed);
    }

    /** A dismissed group's page says so (the server's -64). */
    @Test
    public void dismissedGroupSaysSo() throws Exception {
        Store.User owner = GroupSteps.user("Owner6");
        Store.Group g = GroupSteps.group(owner, "Gone Group", 1);
        // Dismissed under the lock before anyone loads the page, so the first fetch already sees
        // it.
        synchronized (backend.store()) {
            g.dismissed = true;
        }
        GroupSteps.loggedIn("Late Visitor");
        GroupSteps.groupPage(g, null);
        // The message is read from the latest dialog's views, because it is shown in a dialog
        // rather than a toast.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder shown = new StringBuilder();
        collect(d.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.toString().contains("该群组已解散"));
    }

    /** An application the server refuses (the group was dismissed meanwhile) keeps the form open with the server's word. */
    @Test
    public void refusedApplicationStaysOpen() throws Exception {
        Store.User owner = GroupSteps.user("Owner7");
        Store.Group g = GroupSteps.group(owner, "Vanishing", 0);
        Store.User me = GroupSteps.loggedIn("Applicant7");
        GroupProfileActivity page = GroupSteps.groupPage(g, null);
        // Dismissed only after the page has loaded as a live group, so the join tap still opens
        // the application form and only the send meets the refusal.
        synchronized (backend.store()) {
            g.dismissed = true;
        }
        page.findViewById(R.id.rbt_group_join).performClick();
        GroupValidateInfoActivity ask = GroupSteps.open(page, GroupValidateInfoActivity.class);
        ((EditText) ask.findViewById(R.id.validate_info_editText)).setText("hello");
        ask.onSend(null);
        // The refusal text comes from the server; the form must stay open and the role unchanged.
        assertTrue(AppRun.until(() -> "the group has been dismissed".equals(GroupSteps.toast()), 10000));
        assertFalse(ask.isFinishing());
        assertEquals(3, role(g, me));
    }

    /**
     * Walks the view tree depth first and appends the text of each TextView, EditText and Button
     * included, each followed by a newline; two text views give "first\nsecond\n".
     */
    private static void collect(android.view.View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Scans every application in the store under its lock: true on the first row matching group,
     * user and type 2, false when none does, an empty list included.
     */
    private static boolean invited(Store.Group g, Store.User u) {
        synchronized (backend.store()) {
            for (Store.GroupApplication a : backend.store().groupApplications) {
                if (a.gid.equals(g.gid) && a.uid.equals(u.uid) && a.type == 2) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Turns any exception from GroupSteps.roleOf into an AssertionError, so callers, the until
     * lambdas among them, need not handle checked exceptions and a failed lookup fails the test.
     */
    private static int role(Store.Group g, Store.User u) {
        try {
            return GroupSteps.roleOf(g, u);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
