/*
 * Exercises the refresh and load-more list from the group notice layout, filled with twenty plain
 * text rows and given a listener that only counts its calls. Before each test the list is rebuilt
 * with both pulls enabled. Each test then starts a refresh or a load-more by a direct call, a drag
 * or a footer tap and checks the counts. It also checks that a second start before stopRefresh or
 * stopLoadMore does not call the listener again.
 */
package com.belrevex.moca.view.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;

import com.belrevex.moca.R;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.view.xlistview.ExtendedListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The refresh / load-more list of the group notice screen (group_notice_activity), set up as
 * NoticeMessageActivity sets it: both pulls on, the screen as listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtendedListViewTest {
    private int refreshes;
    private int loads;
    private ExtendedListView list;
    /**
     * Pixels per dp, so that drags cover the same distance at any screen density; for example, 200
     * dp is 300 px at density 1.5.
     */
    private float dp;

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    @Before
    public void noticeList() {
        Activity host = AppRun.host(R.layout.group_notice_activity);
        dp = host.getResources().getDisplayMetrics().density;
        list = (ExtendedListView) host.findViewById(R.id.message_listview);
        list.setXListViewListener(new ExtendedListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        list.setPullRefreshEnable(true);
        list.setPullLoadEnable(true);
        List<String> notices = new ArrayList<String>();
        for (int i = 0; i < 20; i++) {
            notices.add("notice " + i);
        }
        list.setAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_list_item_1, notices));
        AppRun.idle(100);
    }

    /**
     * Selecting the second-to-last position scrolls the list down, which brings the footer into
     * sight for tapFooter.
     */
    private void showEnd() {
        list.setSelection(list.getCount() - 2);
        AppRun.idle(100);
    }

    private void tapFooter() {
        // The footer is taken to be the last laid-out child once the end is in sight; the tap
        // lands at the middle of its height.
        View footer = list.getChildAt(list.getChildCount() - 1);
        AppRun.tap(list, list.getWidth() / 2f, (footer.getTop() + footer.getBottom()) / 2f);
        AppRun.idle(100);
    }

    @Test
    public void startRefreshCallsOnRefreshOnceUntilStopped() {
        list.startRefresh(true);
        // Repeated while the refresh is still running, so it must not reach onRefresh a second
        // time.
        list.startRefresh(true);
        assertEquals(1, refreshes);
        list.stopRefresh();
        list.startRefresh(true);
        assertEquals(2, refreshes);
    }

    @Test
    public void pullDownPastTheHeaderRefreshesOnce() {
        // Drags 200 dp down from near the top in 10 steps, a pull long enough to start a refresh.
        AppRun.drag(list, 100 * dp, 20 * dp, 100 * dp, 220 * dp, 10, 0);
        AppRun.idle(500);
        assertEquals(1, refreshes);
        assertEquals(0, loads);
    }

    @Test
    public void footerClickLoadsMoreOnceUntilStopped() {
        showEnd();
        tapFooter();
        tapFooter();
        assertEquals(1, loads);
        list.stopLoadMore();
        // After stopLoadMore, the same footer tap must start a second load.
        tapFooter();
        assertEquals(2, loads);
    }

    @Test
    public void pullUpAtTheEndLoadsMore() {
        showEnd();
        // Drags 150 dp up with the end in sight, which must load more and must not refresh.
        AppRun.drag(list, 100 * dp, 400 * dp, 100 * dp, 250 * dp, 10, 0);
        AppRun.idle(500);
        assertEquals(1, loads);
        assertEquals(0, refreshes);
    }
}
