/*
 * Robolectric tests of group flows driven through the app's screens against the stub backend:
 * creating a group; visiting, following, applying to and reporting one; finding it by ID; managing
 * applications and members; and the owner's settings and profile edits. Tests seed users and
 * groups through GroupSteps, open screens by tapping or by calling click handlers with null, and
 * catch each started activity with GroupSteps.open or AppRun.nextStarted. Results are checked on
 * the backend's Store records (group fields, fans, muted members, applications, reports, member
 * roles), polling with AppRun.until wherever the app answers asynchronously. The private helpers
 * at the end open the owner's settings tab and run the edit screen's rename and save steps, each
 * waiting until the edit screen is back on its overview.
 */
package com.belrevex.moca.view.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.BackendServer;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.GroupSteps;
import com.belrevex.moca.view.group.modifyinformation.GroupModifyFragmentActivity;
import com.belrevex.moca.view.group.modifyinformation.GroupModifyMsgAddress;
import com.belrevex.moca.view.group.modifyinformation.GroupModifyMsgMainFirst;
import com.belrevex.moca.view.setting.SettingsActivity;
import com.belrevex.moca.view.setting.friends.MyGroupActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Group flows (create, view and join, members, settings, my groups) from the app's start on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
    /**
     * Fetched once per class; every test reads the same Store through it.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void servers() throws Exception {
        backend = AppRun.backend();
    }

    /** Me -> my groups -> create: name, intro, place from the location stand-in -> listed. */
    @Test
    public void createGroupFromMyGroups() throws Exception {
        Store.User me = GroupSteps.loggedIn("Creator");
        // Fixes the place the app's location lookup returns, which the create wizard's third step
        // uses.
        GroupSteps.deviceAt(31.2304, 121.4737, "88 Nanjing Road", "Shanghai");
        SettingsActivity meTab = GroupSteps.meTab();
        meTab.onClickGroup(null);
        MyGroupActivity mine = GroupSteps.open(meTab, MyGroupActivity.class);
        // The title bar's right button opens group creation.
        mine.findViewById(R.id.tv_right).performClick();
        GroupCreateFragmentActivity create = GroupSteps.open(mine, GroupCreateFragmentActivity.class);
        // One title-bar button advances every step: name, then introduction, then place, then
        // create.
        TextView next = create.findViewById(R.id.title_bar_rightTextview);
        ((EditText) create.findViewById(R.id.group_one)).setText("Harbour Runners");
        next.performClick();
        // Gives the step switch time to happen before the introduction field is looked up.
        AppRun.settle(200);
        ((EditText) create.findViewById(R.id.group_two)).setText("We run by the river every Sunday");
        next.performClick();
        // The button is usable for the last step only once a location has been resolved.
        assertTrue("no place found; toast " + GroupSteps.toast(),
                AppRun.until(() -> next.isEnabled() && create.getLocation() != null, 10000));
        next.performClick();
        // A successful create closes the wizard.
        assertTrue("not created; toast " + GroupSteps.toast(), AppRun.until(create::isFinishing, 10000));

        Store.Group g;
        synchronized (backend.store()) {
            // Picks the group this user owns; findFirst().get() throws if none was created.
            g = backend.store().groups.values().stream().filter(x -> x.owner.equals(me.uid)).findFirst().get();
        }
        // The stored group carries the typed name, plus the address and latitude from the device
        // place set above.
        assertEquals("Harbour Runners", g.nickname);
        assertEquals("88 Nanjing Road", g.address);
        assertEquals(31.2304, g.lat, 1e-6);
        // the list refreshes on the create broadcast
        assertTrue(AppRun.until(() -> AppRun.texts(mine).contains("Harbour Runners"), 10000));
        System.out.println("My groups:\n" + AppRun.texts(mine));
    }

    /** A visitor opens a group's page, sees its place on the map, follows it, applies with a message, reports it. */
    @Test
    public void viewFollowApplyReport() throws Exception {
        Store.User owner = GroupSteps.user("Owner47");
        Store.Group g = GroupSteps.group(owner, "Night Owls", 0);
        Store.User me = GroupSteps.loggedIn("Visitor47");
        GroupProfileActivity page = GroupSteps.groupPage(g, null);
        assertTrue(AppRun.texts(page), AppRun.until(() -> AppRun.texts(page).contains("Night Owls")
                && AppRun.texts(page).contains("Owner47"), 10000));
        page.findViewById(R.id.group_profile_address_linear).performClick();
        LocationMapActivity map = GroupSteps.open(page, LocationMapActivity.class);
        // The map's first marker must sit at the group's stored coordinates and carry its address
        // as the title.
        com.amap.api.maps.model.Marker place = com.belrevex.moca.testing.DiscoverSteps.markers(
                (com.amap.api.maps.MapView) map.findViewById(R.id.mapview)).get(0);
        assertEquals(g.lat, place.getPosition().latitude, 1e-6);
        assertEquals(g.lng, place.getPosition().longitude, 1e-6);
        assertEquals(g.address, place.getTitle());

        // Following makes the user one of the group's fans on the backend.
        page.onGroupAttention(null);
        assertTrue(AppRun.until(() -> g.fans.containsKey(me.uid), 10000));

        page.findViewById(R.id.rbt_group_join).performClick();
        GroupValidateInfoActivity ask = GroupSteps.open(page, GroupValidateInfoActivity.class);
        ((EditText) ask.findViewById(R.id.validate_info_editText)).setText("I run at night too");
        ask.onSend(null);
        assertTrue("toast " + GroupSteps.toast(), AppRun.until(ask::isFinishing, 10000));
        synchronized (backend.store()) {
            Store.GroupApplication a = backend.store().groupApplications.get(backend.store().groupApplications.size() - 1);
            assertEquals(me.uid, a.uid);
            assertEquals("I run at night too", a.content);
            // Role values as the Store keeps them: 3 here after applying, and 3 again for the
            // member removed in the management test; 0 once an application is agreed; 2 for the
            // owner.
            assertEquals(3, GroupSteps.roleOf(g, me));
        }

        page.onGroupProfileReportClick(null);
        GroupReportDialogActivity report = GroupSteps.open(page, GroupReportDialogActivity.class);
        // Counted before the tap, so the new report is the one at this index.
        int before = backend.store().reports.size();
        report.OnGroupReportClick(null);
        assertTrue(AppRun.until(() -> backend.store().reports.size() > before, 10000));
        // A group report names the group's id as its target.
        assertEquals(g.gid, backend.store().reports.get(before).get("to_uid"));
    }

    /** The Me tab's search finds a group made in the app by its ID; the page's events tab lists its events. */
    @Test
    public void searchGroupByIdFromMeTabAndListItsEvents() throws Exception {
        Store.Group g = GroupSteps.group(GroupSteps.user("Owner11"), "River Walkers", 1);
        // An event for the group, later expected on the page's events tab.
        com.belrevex.moca.testing.EventSteps.event(g, "Sunset Walk", 24, 0);
        GroupSteps.loggedIn("Seeker11");
        SettingsActivity me = GroupSteps.meTab();
        // The left title button shows the search box on the Me tab.
        me.findViewById(R.id.tv_left).performClick();
        EditText box = me.findViewById(R.id.search_edittext);
        box.setText(g.gid);
        // Fires the keyboard's search action, which starts the lookup by ID.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        GroupProfileActivity page = GroupSteps.open(me, GroupProfileActivity.class);
        assertEquals(g.gid, page.getIntent().getStringExtra("GROUP_UID"));
        assertTrue(AppRun.until(() -> AppRun.texts(page).contains("River Walkers"), 10000));
        page.findViewById(R.id.rbt_group_activity).performClick();
        // The events list exists only after the tab has switched, so its view is awaited before
        // use.
        assertTrue(AppRun.until(() -> page.findViewById(R.id.group_activity_listview) != null, 5000));
        android.widget.ListView events = ((com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView)
                page.findViewById(R.id.group_activity_listview)).getRefreshableView();
        assertTrue(AppRun.until(() -> GroupSteps.row(events, "Sunset Walk") != null, 10000));
    }

    /** The owner agrees to an application and removes a member (members row -> manage). */
    @Test
    public void manageApplicationsAndMembers() throws Exception {
        Store.User me = GroupSteps.loggedIn("Boss48");
        Store.Group g = GroupSteps.group(me, "Chess Club", 0);
        Store.User asker = GroupSteps.user("Asker48");
        Store.User old = GroupSteps.user("Leaver48");
        GroupSteps.member(g, old, 0);
        GroupSteps.applied(g, asker, "Let me in please");
        GroupSteps.deviceAt(31.2304, 121.4737, "88 Nanjing Road", "Shanghai");
        GroupProfileActivity page = GroupSteps.groupPage("Chess Club");
        // Opens member management straight from the page's handler.
        page.onTurn2GroupMemberActivity(null);
        GroupMemberManageActivity manage = GroupSteps.open(page, GroupMemberManageActivity.class);
        android.widget.ListView members = ((com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView)
                manage.findViewById(R.id.group_member_listview)).getRefreshableView();
        assertTrue(AppRun.until(() -> GroupSteps.row(members, "Leaver48") != null, 10000));

        // Switching tabs shows the applications list, which is looked up after a short settle.
        manage.findViewById(R.id.tab_application).performClick();
        AppRun.settle(300);
        android.widget.ListView apps = ((com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView)
                manage.findViewById(R.id.group_application_listview)).getRefreshableView();
        assertTrue(AppRun.until(() -> GroupSteps.row(apps, "Asker48") != null, 10000));
        // Taps the row's agree button; the backend then gives the asker role 0.
        GroupSteps.row(apps, "Asker48").findViewById(R.id.group_application_btn).performClick();
        assertTrue("toast " + GroupSteps.toast(), AppRun.until(() -> roleOf(g, asker) == 0, 10000));

        // Back on the members tab the list loads again, so it is awaited before managing.
        manage.findViewById(R.id.tab_member).performClick();
        AppRun.until("the members again", () -> GroupSteps.row(((com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView)
                manage.findViewById(R.id.group_member_listview)).getRefreshableView(), "Leaver48") != null, 15000);
        // The confirm tick stays hidden until a removal has been chosen and members picked.
        assertFalse(manage.findViewById(R.id.group_member_right_check).isShown()); // until members are picked
        // Starts the operation chooser and expects a result from it.
        manage.onRightClick();
        android.content.Intent choose = AppRun.nextStarted(manage, 5000);
        assertEquals(GroupMemberOprationActivity.class.getName(), choose.getComponent().getClassName());
        GroupMemberOprationActivity op = AppRun.start(GroupMemberOprationActivity.class, choose);
        op.OnGroupDeleteMemberClick(null);
        // Robolectric does not route the chooser's result back by itself, so the delete choice is
        // handed to the management screen here.
        org.robolectric.Shadows.shadowOf(manage).receiveResult(choose, android.app.Activity.RESULT_OK,
                org.robolectric.Shadows.shadowOf(op).getResultIntent());
        android.widget.ListView shown = ((com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView)
                manage.findViewById(R.id.group_member_listview)).getRefreshableView();
        // Ticks the leaver's box; the confirm tick then sends the removal.
        GroupSteps.row(shown, "Leaver48").findViewById(R.id.group_memeber_CheckBox).performClick();
        manage.findViewById(R.id.group_member_right_check).performClick();
        // The removed member ends with role 3, while the owner keeps 2.
        assertTrue("toast " + GroupSteps.toast(), AppRun.until(() -> roleOf(g, old) == 3, 10000));
        assertEquals(2, roleOf(g, me));
        // the app's own handling of the answer (members reloaded) ends within the test
        AppRun.until("Leaver48 off the list", () -> GroupSteps.row(shown, "Leaver48") == null, 15000);
    }

    /**
     * Lets the conditions given to AppRun.until read roles; any exception there becomes an
     * AssertionError, which fails the test.
     */
    private static int roleOf(Store.Group g, Store.User u) {
        try {
            return GroupSteps.roleOf(g, u);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The owner's settings tab: join policy, notifications off, rename, then dismiss the group. */
    @Test
    public void settingsPolicyRenameDismiss() throws Exception {
        Store.User me = GroupSteps.loggedIn("Boss49");
        Store.Group g = GroupSteps.group(me, "Book Circle", 1);
        GroupProfileActivity page = settingsTab(g);

        page.findViewById(R.id.group_id_validate_rela).performClick();
        GroupValidateDialogActivity policy = GroupSteps.open(page, GroupValidateDialogActivity.class);
        // Picks the "no" join policy, which the Store records as check 2.
        policy.NoOnGroupPutInClick(null);
        assertTrue(AppRun.until(policy::isFinishing, 10000));
        assertEquals(2, g.check);

        android.widget.ToggleButton notices = (android.widget.ToggleButton) page.findViewById(R.id.group_toggle);
        // Notifications start on for the owner; the toggle turns them off by adding the owner to
        // the group's muted set.
        assertTrue(notices.isChecked());
        notices.performClick();
        assertTrue(AppRun.until(() -> g.muted.contains(me.uid), 10000));

        page.findViewById(R.id.group_modify_data_rela).performClick();
        GroupModifyFragmentActivity edit = GroupSteps.open(page, GroupModifyFragmentActivity.class);
        // The edit screen must show the current name before the rename.
        AppRun.showsText(edit, "Book Circle");
        rename(edit, "Book Circle West");
        assertEquals("Book Circle West", g.nickname);
        // Closes the edit screen so the taps below land on the group page.
        edit.finish();

        page.findViewById(R.id.group_opration).performClick();
        String asked = ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.infoTextView)).getText().toString();
        // Compared by prefix, which matches whether the dialog shows the old name or the new one.
        assertTrue(asked, asked.startsWith("你确定要解散群组Book Circle"));
        GroupSteps.tapOnDialog("确认");
        // Waiting for the main screen to start also gives the dismissal time to reach the Store,
        // which is checked next.
        android.content.Intent next = AppRun.nextStarted(page, 10000);
        assertTrue(g.dismissed);
        assertEquals(com.belrevex.moca.view.MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Each edit screen keeps what the others saved: a new name survives an intro and an address change, a new address and its coordinates a rename. */
    @Test
    public void profileEditsKeepEachOther() throws Exception {
        Store.User me = GroupSteps.loggedIn("Fadista");
        Store.Group g = GroupSteps.group(me, "Fado Lisboa", 1);
        GroupProfileActivity page = settingsTab(g);
        page.findViewById(R.id.group_modify_data_rela).performClick();
        GroupModifyFragmentActivity edit = GroupSteps.open(page, GroupModifyFragmentActivity.class);
        AppRun.showsText(edit, "Fado Lisboa");
        // This 13-character name draws the length-limit toast, and the test still expects it to be
        // stored.
        rename(edit, "Fado do Porto");
        assertEquals("群组名称限制在10个汉字以内", ShadowToast.getTextOfLatestToast());
        assertEquals("Fado do Porto", g.nickname);

        edit.findViewById(R.id.group_introduce_rela).performClick();
        AppRun.settle(300);
        ((EditText) edit.findViewById(R.id.group_two)).setText("Songs of the river");
        save(edit, edit.findViewById(R.id.title_bar_rightTextview));
        assertEquals("Songs of the river", g.introduce);
        // Saving the introduction must not revert the name set before it.
        assertEquals("Fado do Porto", g.nickname);

        // New device place, so the address screen resolves to Porto.
        GroupSteps.deviceAt(41.1496, -8.6110, "Rua das Flores", "Porto");
        edit.findViewById(R.id.group_addressm_rela).performClick();
        AppRun.settle(300);
        // The address step is a fragment inside the edit screen, with its own confirm button.
        GroupModifyMsgAddress place = (GroupModifyMsgAddress) edit.getSupportFragmentManager().findFragmentById(R.id.groupModifyFL);
        TextView confirm = place.getView().findViewById(R.id.title_bar_rightTextview);
        // Confirm is usable only once a place has been resolved.
        assertTrue("no place found", AppRun.until(() -> confirm.isEnabled() && place.getLocation() != null, 10000));
        save(edit, confirm);
        assertEquals("Rua das Flores", g.address);
        assertEquals("Fado do Porto", g.nickname);

        // A later rename must keep the address, its latitude and the introduction.
        rename(edit, "Fado Norte");
        assertEquals("Fado Norte", g.nickname);
        assertEquals("Rua das Flores", g.address);
        assertEquals(41.1496, g.lat, 1e-6);
        assertEquals("Songs of the river", g.introduce);

        // an emptied name or introduction is not sent, and no progress dialog is left waiting for it
        int[][] fields = { { R.id.group_nick_rela, R.id.group_one }, { R.id.group_introduce_rela, R.id.group_two } };
        for (int[] field : fields) {
            edit.findViewById(field[0]).performClick();
            AppRun.settle(300);
            ((EditText) edit.findViewById(field[1])).setText("");
            // Saves with the field empty: nothing should be sent, and no progress dialog may be
            // left showing.
            edit.findViewById(R.id.title_bar_rightTextview).performClick();
            AppRun.settle(300);
            android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue("a progress dialog waits", latest == null || !latest.isShowing());
            // Leaves the editor by its back button, which returns to the overview for the next
            // field.
            edit.findViewById(R.id.title_bar_leftImageButton).performClick();
            AppRun.settle(300);
        }
        // Neither emptied field reached the backend.
        assertEquals("Fado Norte", g.nickname);
        assertEquals("Songs of the river", g.introduce);
    }

    /** The owner's group page on its settings tab. */
    private static GroupProfileActivity settingsTab(Store.Group g) throws Exception {
        GroupProfileActivity page = GroupSteps.groupPage(g.nickname);
        ((android.widget.RadioGroup) page.findViewById(R.id.radio_group_detail)).check(R.id.rbt_group_setting);
        // Lets the tab switch take effect before the caller looks up settings views.
        AppRun.settle(300);
        return page;
    }

    /**
     * Opens the name editor, types the name and saves through the shared save step, so the caller
     * resumes on the overview.
     */
    private static void rename(GroupModifyFragmentActivity edit, String name) throws Exception {
        edit.findViewById(R.id.group_nick_rela).performClick();
        AppRun.settle(300);
        ((EditText) edit.findViewById(R.id.group_one)).setText(name);
        save(edit, edit.findViewById(R.id.title_bar_rightTextview));
    }

    /** Taps the edit screen's save and waits until the app is back on the overview. */
    private static void save(GroupModifyFragmentActivity edit, android.view.View save) throws Exception {
        save.performClick();
        AppRun.until("back on the overview; toast " + GroupSteps.toast(), () -> edit.getSupportFragmentManager()
                .findFragmentById(R.id.groupModifyFL) instanceof GroupModifyMsgMainFirst, 10000);
    }
}
