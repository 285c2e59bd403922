/*
 * Sets up the nearby page's pull-to-refresh list with thirty rows, both pull directions and a
 * listener that records the current mode of each refresh. Each test starts from a fresh list,
 * moves it by drags, taps or direct calls, and checks the recorded modes. A long pull down
 * refreshes from the start, once until onRefreshComplete, while a short pull does nothing. A pull
 * up with the last row in sight refreshes from the end, and setRefreshing calls the listener once.
 * The first adapter row sits at position 1 of the inner list.
 */
package com.belrevex.moca.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The pull-to-refresh list of the nearby page (find_nearby_fragment), set up as NearbyFragment
 * sets it: both ends may be pulled, and the listener tells a refresh from a load-more by
 * getCurrentMode().
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
    /**
     * One entry per listener call, in call order, so a test can check both the count and the
     * direction.
     */
    private final List<Mode> refreshes = new ArrayList<Mode>();
    private PullToRefreshListView list;
    private float dp;

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    @Before
    public void nearbyList() {
        Activity host = AppRun.host(R.layout.find_nearby_fragment);
        dp = host.getResources().getDisplayMetrics().density;
        list = (PullToRefreshListView) host.findViewById(R.id.list_find_nearby);
        list.setMode(Mode.BOTH);
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshes.add(refreshView.getCurrentMode());
            }
        });
        List<String> users = new ArrayList<String>();
        for (int i = 0; i < 30; i++) {
            users.add("user " + i);
        }
        list.setAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_list_item_1, users));
        AppRun.idle(100);
    }

    /**
     * Drags straight up or down at 100 dp across, in 10 steps, between points given in dp;
     * pull(20, 180) moves 160 dp down and pull(300, 140) moves 160 dp up.
     */
    private void pull(float fromDp, float toDp) {
        AppRun.drag(list, 100 * dp, fromDp * dp, 100 * dp, toDp * dp, 10, 0);
        AppRun.idle(100);
    }

    @Test
    public void pullDownPastTheHeaderRefreshesOnceUntilComplete() {
        pull(20, 180);
        assertEquals("one refresh, from the start", List.of(Mode.PULL_FROM_START), refreshes);

        // Pulled again while the first refresh is still running, so the listener must not be
        // called.
        pull(20, 180);
        assertEquals("no second refresh before onRefreshComplete", 1, refreshes.size());

        list.onRefreshComplete();
        // The list springs back from the pull it took while refreshing.
        AppRun.idle(300);
        pull(20, 180);
        assertEquals(2, refreshes.size());
    }

    @Test
    public void shortPullDoesNotRefresh() {
        // A 40 dp pull down falls short, where the 160 dp pull in the test above does refresh.
        pull(20, 60);
        assertEquals(0, refreshes.size());
    }

    @Test
    public void pullUpAtTheEndLoadsMore() throws Exception {
        ListView rows = list.getRefreshableView();
        // The pull up is made only once the last row is visible, the state in which the list is
        // expected to load more.
        rows.setSelection(rows.getCount() - 1);
        AppRun.until("the last row in sight", () -> rows.getLastVisiblePosition() == rows.getCount() - 1, 5000);
        pull(300, 140);
        assertEquals(List.of(Mode.PULL_FROM_END), refreshes);
    }

    @Test
    public void setRefreshingCallsTheListenerOnce() {
        list.setRefreshing();
        // The second call comes while the list is already refreshing and adds no second entry.
        list.setRefreshing();
        AppRun.idle(100);
        assertEquals(List.of(Mode.PULL_FROM_START), refreshes);
    }

    @Test
    public void firstItemIsAtListPositionOne() {
        final List<Integer> clicked = new ArrayList<Integer>();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked.add(position);
            }
        });
        ListView rows = list.getRefreshableView();
        View first = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View child = rows.getChildAt(i);
            // Finds the row showing the first user among the laid-out children; its index among
            // the children is not its list position.
            if (child instanceof TextView && "user 0".contentEquals(((TextView) child).getText())) {
                first = child;
            }
        }
        assertNotNull("the first user's row is shown", first);
        // The tap is given in the outer list's coordinates, so the inner list's top is added to
        // the middle of the row.
        AppRun.tap(list, 100 * dp, rows.getTop() + (first.getTop() + first.getBottom()) / 2f);
        AppRun.idle(500);
        // Position 1 rather than 0, because one entry comes before the adapter's rows in the inner
        // list, as getItemAtPosition(1) returning "user 0" confirms.
        assertEquals(List.of(1), clicked);
        assertEquals("user 0", rows.getItemAtPosition(1));
    }
}
