/*
 * Checks the nearby tab on the main screen. It lists people near the phone under the stored gender
 * filter, and the filter popup switches the list to men. An ID search opens a user's profile or a
 * group's page, while an empty or unknown search opens nothing. A server error on refresh leaves
 * the list as it was. Each test seeds users with DiscoverSteps, places the phone, opens the main
 * screen as the viewer and switches to the nearby tab. Row text is read through rows, and the
 * backend's request log and last parameters show what the app sent.
 */
package com.belrevex.moca.view.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.DiscoverSteps;
import com.belrevex.moca.view.group.GroupProfileActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The nearby tab lists who stands near the phone, by gender; its search box finds a user by ID. */
@RunWith(RobolectricTestRunner.class)
public class NearbyUsersTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    private static String rows(Activity find) {
        // Joins the text of every row of the nearby list, read from the pull-to-refresh wrapper's
        // inner ListView.
        ListView list = ((PullToRefreshListView) find.findViewById(R.id.list_find_nearby)).getRefreshableView();
        return DiscoverSteps.rows(list);
    }

    @Test
    public void nearbyTabListsPeopleNearThePhoneByGender() throws Exception {
        double[] at = DiscoverSteps.place();
        Store.User me = DiscoverSteps.user("Viewer", 1, 0, 0);
        // Ada stands 0.001 degrees of latitude from the phone, Bert 0.002.
        DiscoverSteps.user("Ada", 0, at[0] + 0.001, at[1]);
        DiscoverSteps.user("Bert", 1, at[0] + 0.002, at[1]);
        DiscoverSteps.phoneAt(at[0], at[1]);
        Activity find = DiscoverSteps.tab(DiscoverSteps.mainScreenAs(me), R.id.radioTabNearby);

        // women first (the stored filter's default), at their distance from the phone
        assertTrue(rows(find), AppRun.until(() -> rows(find).contains("Ada\n"), 15000));
        // 0.001 degrees of latitude is about 111 m, shown as 110m.
        assertTrue(rows(find), rows(find).contains("110m"));
        // Bert is of the other gender, left out by the default filter.
        assertFalse(rows(find), rows(find).contains("Bert"));
        assertEquals("the app reported the phone's position", at[0], me.lat, 1e-6);

        find.findViewById(R.id.tv_left).performClick();
        View filter = DiscoverSteps.popup();
        filter.findViewById(R.id.maleRadio).performClick();
        // The left button confirms the choice and reloads the list.
        filter.findViewById(R.id.filterTextViewleft).performClick();
        assertTrue(rows(find), AppRun.until(() -> rows(find).contains("Bert\n"), 15000));
        assertFalse(rows(find), rows(find).contains("Ada"));
        assertEquals("筛选(男)", ((TextView) find.findViewById(R.id.tv_left)).getText().toString());
        // The reload sent sex=2 for the men filter.
        assertEquals("2", AppRun.backend().lastParams("moca/Neighbour/Neighbours").get("sex"));
    }

    /**
     * Opens the search box, types the ID and fires the search action as the keyboard's search key
     * would.
     */
    private static void search(Activity find, String id) {
        find.findViewById(R.id.tv_right).performClick();
        EditText box = (EditText) find.findViewById(R.id.search_edittext);
        box.setText(id);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchByIdOpensThatUsersProfile() throws Exception {
        Store.User me = DiscoverSteps.user("Seeker", 1, 0, 0);
        Store.User target = DiscoverSteps.user("Sought", 0, 0, 0);
        Activity find = DiscoverSteps.tab(DiscoverSteps.mainScreenAs(me), R.id.radioTabNearby);

        search(find, target.uid);
        Intent opened = AppRun.nextStarted(find, 15000);
        assertEquals(PersonageProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(target.uid, opened.getStringExtra("o_uid"));
    }

    @Test
    public void searchByAGroupsIdOpensTheGroup() throws Exception {
        Store.User me = DiscoverSteps.user("Seeker3", 1, 0, 0);
        Store.PlacedGroup club = DiscoverSteps.groupAt("Chess Club", me, 1, 1);
        Activity find = DiscoverSteps.tab(DiscoverSteps.mainScreenAs(me), R.id.radioTabNearby);

        // A group's ID typed into the same box opens the group's page instead of a profile.
        search(find, club.groupId);
        Intent opened = AppRun.nextStarted(find, 15000);
        assertEquals(GroupProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(club.groupId, opened.getStringExtra("GROUP_UID"));
    }

    @Test
    public void aServerErrorIsToldAndTheListStaysAsItWas() throws Exception {
        double[] at = DiscoverSteps.place();
        Store.User me = DiscoverSteps.user("Viewer2", 1, 0, 0);
        DiscoverSteps.user("Dora", 0, at[0] + 0.001, at[1]);
        DiscoverSteps.phoneAt(at[0], at[1]);
        Activity find = DiscoverSteps.tab(DiscoverSteps.mainScreenAs(me), R.id.radioTabNearby);
        assertTrue(rows(find), AppRun.until(() -> rows(find).contains("Dora\n"), 15000));

        // The next neighbours call answers result -4.
        AppRun.backend().answerOnce("moca/Neighbour/Neighbours", "{\"result\":-4,\"msg\":\"busy\",\"data\":null}");
        // Lets earlier work finish, so the toast count taken next excludes toasts from the first
        // load.
        AppRun.settle(1000);
        int toasts = ShadowToast.shownToastCount();
        ((PullToRefreshListView) find.findViewById(R.id.list_find_nearby)).setRefreshing();
        assertTrue("no error told", AppRun.until(() -> ShadowToast.shownToastCount() > toasts, 15000));
        // The failing reload did reach the server.
        assertTrue(AppRun.backend().requestLog().contains("moca/neighbour/neighbours"));
        // Dora's row is still listed after the failure.
        assertTrue(rows(find), rows(find).contains("Dora\n"));
    }

    @Test
    public void searchForNothingOrAnUnknownIdOpensNothing() throws Exception {
        Store.User me = DiscoverSteps.user("Seeker2", 1, 0, 0);
        Activity find = DiscoverSteps.tab(DiscoverSteps.mainScreenAs(me), R.id.radioTabNearby);

        // An empty search only shows a prompt.
        search(find, "");
        assertEquals("请先输入内容", ShadowToast.getTextOfLatestToast());

        // An ID that matches neither a user nor a group.
        search(find, "987654");
        View noData = find.findViewById(R.id.no_data);
        assertTrue("no 'not found' shown", AppRun.until(() -> noData.getVisibility() == View.VISIBLE, 15000));
        // Nothing is started within 500 ms.
        assertEquals(null, AppRun.nextStarted(find, 500));
    }
}
