/*
 * Checks that the nearby-groups fragment lists groups nearest the phone first and opens a tapped
 * group's page. The fragment is hosted in a bare FragmentActivity, since no screen hosts it. Two
 * groups are placed 0.001 and 0.05 degrees of latitude from the phone. The main screen is opened
 * as the user before the fragment is added.
 */
package com.belrevex.moca.view.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.DiscoverSteps;
import com.belrevex.moca.view.group.GroupProfileActivity;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The nearby groups list (a fragment no screen hosts: here a plain host activity), nearest first. */
@RunWith(RobolectricTestRunner.class)
public class NearbyGroupsTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    @Test
    public void nearbyGroupsListedNearestFirstAndOpen() throws Exception {
        double[] at = DiscoverSteps.place();
        Store.User me = DiscoverSteps.user("Joiner", 1, 0, 0);
        // The far group is added first, so finding it listed after the near one shows the order
        // comes from distance, not creation.
        DiscoverSteps.groupAt("Far Club", me, at[0] + 0.05, at[1]);
        Store.PlacedGroup near = DiscoverSteps.groupAt("Near Club", me, at[0] + 0.001, at[1]);
        DiscoverSteps.phoneAt(at[0], at[1]);
        DiscoverSteps.mainScreenAs(me);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its list view exists for the lookup below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GroupFragment()).commitNow();

        ListView list = ((PullToRefreshListView) host.findViewById(R.id.list_find_group)).getRefreshableView();
        // Waits for the farther group, so both rows are loaded before their positions are
        // compared.
        assertTrue(DiscoverSteps.rows(list), AppRun.until(() -> DiscoverSteps.rows(list).contains("Far Club"), 15000));
        String rows = DiscoverSteps.rows(list);
        assertTrue(rows, rows.indexOf("Near Club") >= 0 && rows.indexOf("Near Club") < rows.indexOf("Far Club"));
        // The first row after the headers must be the nearest group.
        assertTrue(DiscoverSteps.tapRow(list.getAdapter(), list, list.getHeaderViewsCount()));
        Intent opened = AppRun.nextStarted(host, 5000);
        assertEquals(GroupProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(near.groupId, opened.getStringExtra("GROUP_UID"));
    }
}
