/*
 * Robolectric tests that enter the main screen's settings tab as a seeded user and check two lists
 * reached from it: video-verified users and profile visitors. Each test seeds users and posts
 * through DiscoverSteps, opens the tab, calls the settings click handler directly, then follows
 * the activity it starts. The lists load asynchronously, so checks poll with AppRun.until and a
 * timeout. Rows are compared as text built by DiscoverSteps.rows, so whether a name is present is
 * a substring test.
 */
package com.belrevex.moca.view.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.find.IdentificationVideo;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.DiscoverSteps;
import com.belrevex.moca.view.dynamic.DynamicDetailActivity;
import com.belrevex.moca.view.setting.SettingsActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.widget.pinterest.XListView;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** From the "Me" tab: the video-verified users, and who visited my profile. */
@RunWith(RobolectricTestRunner.class)
public class VideoUsersAndVisitorsTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once per class, so the backend is up before any test seeds data; the returned
        // server is not kept here.
        AppRun.backend();
    }

    /**
     * Looks the grid up again on each call, so the text reflects what the given screen shows right
     * now.
     */
    private static String videos(android.app.Activity screen) {
        XListView grid = (XListView) screen.findViewById(R.id.ptrstgv);
        return DiscoverSteps.rows(grid.getAdapter(), grid);
    }

    @Test
    public void videoVerifiedUsersListOpensTheirVideo() throws Exception {
        Store.User me = DiscoverSteps.user("Watcher", 1, 0, 0);
        Store.User vera = DiscoverSteps.user("Vera", 0, 0, 0);
        Store.Post video = DiscoverSteps.videoPost(vera, "dancing");
        // A user with no video post, who must not appear in the list.
        DiscoverSteps.user("Plain", 0, 0, 0);
        SettingsActivity settings = (SettingsActivity) DiscoverSteps.tab(DiscoverSteps.mainScreenAs(me), R.id.radioTabSettings);
        settings.onClickIdenty(null);
        IdentificationFragmentActivity screen = DiscoverSteps.follow(settings, IdentificationFragmentActivity.class);

        XListView grid = (XListView) screen.findViewById(R.id.ptrstgv);
        // Waits up to 15 seconds for the adapter to be set and to hold Vera's row.
        assertTrue("no videos shown", AppRun.until(() -> grid.getAdapter() != null
                && DiscoverSteps.rows(grid.getAdapter(), grid).contains("Vera"), 15000));
        String shown = DiscoverSteps.rows(grid.getAdapter(), grid);
        assertFalse(shown, shown.contains("Plain"));
        ListAdapter a = grid.getAdapter();
        // Finds Vera's adapter position by uid rather than by text; if no item matches, at stays
        // -1, and if several match, the last one wins.
        int at = -1;
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof IdentificationVideo && vera.uid.equals(((IdentificationVideo) a.getItem(i)).getUid())) {
                at = i;
            }
        }
        grid.performItemClick(null, at, at);
        Intent opened = AppRun.nextStarted(screen, 5000);
        assertEquals(DynamicDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(video.did, opened.getStringExtra("dynamicId"));
        // The default 0 makes a missing extra fail the check against 6.
        assertEquals(6, opened.getIntExtra("type", 0));
    }

    @Test
    public void visitorsScreenListsWhoLookedAtMe() throws Exception {
        Store.User me = DiscoverSteps.user("Host", 1, 0, 0);
        Store.User guest = DiscoverSteps.user("Guest", 0, 0, 0);
        // The visit is written under the store's lock, as the other direct store writes in these
        // tests are.
        synchronized (AppRun.backend().store()) {
            AppRun.backend().store().visit(me.uid, guest.uid);
        }
        SettingsActivity settings = (SettingsActivity) DiscoverSteps.tab(DiscoverSteps.mainScreenAs(me), R.id.radioTabSettings);
        settings.onClickVisitor(null);
        VisitorActivity visitors = DiscoverSteps.follow(settings, VisitorActivity.class);

        // The pull-to-refresh wrapper holds the real ListView, and that list's adapter also counts
        // header rows.
        ListView list = ((PullToRefreshListView) visitors.findViewById(R.id.listview)).getRefreshableView();
        assertTrue(AppRun.texts(visitors), AppRun.until(() -> DiscoverSteps.rows(list).contains("Guest"), 15000));
        // Also expects the total-view count "总浏览量：1", for the one visit recorded above.
        assertTrue(AppRun.texts(visitors), AppRun.texts(visitors).contains("总浏览量：1"));
        ListAdapter rows = list.getAdapter();
        // Taps the first row after the headers, which is Guest's because Guest is the only
        // visitor.
        assertTrue(DiscoverSteps.tapRow(rows, list, list.getHeaderViewsCount()));
        Intent opened = AppRun.nextStarted(visitors, 5000);
        assertEquals(PersonageProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(guest.uid, opened.getStringExtra("o_uid"));
    }

    @Test
    public void genderFilterDialogNarrowsTheVideoList() throws Exception {
        Store.User me = DiscoverSteps.user("Picker", 0, 0, 0);
        DiscoverSteps.videoPost(DiscoverSteps.user("Wanda", 0, 0, 0), "singing");
        DiscoverSteps.videoPost(DiscoverSteps.user("Walt", 1, 0, 0), "juggling");
        SettingsActivity settings = (SettingsActivity) DiscoverSteps.tab(DiscoverSteps.mainScreenAs(me), R.id.radioTabSettings);
        settings.onClickIdenty(null);
        // The screen is built through an ActivityController instead of being followed, so the test
        // can later drive pause and resume on it.
        Intent open = AppRun.nextStarted(settings, 10000);
        ActivityController<IdentificationFragmentActivity> screen =
                Robolectric.buildActivity(IdentificationFragmentActivity.class, open).setup();
        assertTrue(videos(screen.get()), AppRun.until(() -> videos(screen.get()).contains("Wanda"), 15000));

        screen.get().findViewById(R.id.tv_right).performClick();
        SexFilterDialogActivity dialog = DiscoverSteps.follow(screen.get(), SexFilterDialogActivity.class);
        dialog.findViewById(R.id.maleRadio).performClick();
        assertTrue(dialog.isFinishing());
        // Pausing and resuming makes the screen load again, now with the gender chosen in the
        // dialog.
        screen.pause().resume();
        assertTrue(videos(screen.get()), AppRun.until(() -> !videos(screen.get()).contains("Wanda"), 15000));
        assertTrue(videos(screen.get()), videos(screen.get()).contains("Walt"));
        // The title button then names the chosen filter.
        assertEquals("筛选 (男)", ((android.widget.TextView) screen.get().findViewById(R.id.tv_right)).getText().toString());
    }
}
