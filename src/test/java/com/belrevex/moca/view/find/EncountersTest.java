/*
 * Exercises publishing one's location bubble on the encounters tab against the stub backend. A
 * successful publish is stored with the phone's latitude and appears in the list, and a missing
 * avatar stops it before any request. A server refusal does not start the wait between publishes.
 * Tapping a bubble joins an open group or opens the page of one that asks first. DiscoverSteps and
 * GroupSteps seed users and groups, and the phone is placed before the main screen opens.
 * answerOnce gives a canned reply to the next call of a path, and request counts taken from the
 * backend's log before and after a tap show whether anything was sent.
 */
package com.belrevex.moca.view.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.DiscoverSteps;
import com.belrevex.moca.testing.GroupSteps;
import com.belrevex.moca.testing.LaunchSteps;
import com.belrevex.moca.view.chat.ChattingActivity;
import com.belrevex.moca.view.group.GroupProfileActivity;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** On the encounters tab (the main screen's first) a user publishes where she is. */
@RunWith(RobolectricTestRunner.class)
public class EncountersTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    /**
     * Joins the text of every row of the encounters list, read from the pull-to-refresh wrapper's
     * inner ListView.
     */
    private static String rows(Activity a) {
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.ganggingListView)).getRefreshableView();
        return DiscoverSteps.rows(list);
    }

    @Test
    public void publishedBubbleHeadsTheEncounters() throws Exception {
        double[] at = DiscoverSteps.place();
        Store.User me = DiscoverSteps.user("Bella", 0, 0, 0);
        // An avatar is needed, since publishing without one is refused, as the next test shows.
        me.avatar = AppRun.backend().baseUrl() + "avatar/bella.jpg";
        DiscoverSteps.phoneAt(at[0], at[1]);
        // the list itself is the encounter list's handler's (GangingApi); here it starts empty
        AppRun.backend().answerOnce("moca/Ganging/list", "{\"result\":1,\"data\":[]}");
        MainActivity main = DiscoverSteps.mainScreenAs(me);
        Activity encounters = main.getCurrentActivity();
        assertTrue(encounters instanceof ComeAcrossActivity);
        // Waits until the list has an adapter, meaning its first load is applied, before
        // publishing.
        AppRun.until("the encounters loaded", () -> ((PullToRefreshListView) encounters.findViewById(R.id.ganggingListView))
                .getRefreshableView().getAdapter() != null, 15000);

        encounters.findViewById(R.id.tv_right).performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                AppRun.until(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // The newest bubble is the last entry in the store's list.
        Store.Ganging g = AppRun.backend().store().gangings.get(AppRun.backend().store().gangings.size() - 1);
        assertEquals(me.uid, g.uid);
        // The stored latitude must match the phone's within 1e-6.
        assertEquals(at[0], g.lat, 1e-6);
        // The new bubble shows as a row with her nickname followed by the gender tag.
        assertTrue(rows(encounters), AppRun.until(() -> rows(encounters).contains("Bella，女"), 15000));
    }

    @Test
    public void withoutAnAvatarPublishingAsksForOneAndSendsNothing() throws Exception {
        double[] at = DiscoverSteps.place();
        Store.User me = DiscoverSteps.user("Faceless", 0, 0, 0);
        DiscoverSteps.phoneAt(at[0], at[1]);
        Activity encounters = DiscoverSteps.mainScreenAs(me).getCurrentActivity();
        // Lets the screen finish its loading before the request count is taken.
        AppRun.settle(500);

        // Counts add requests logged so far, so the comparison after the tap measures only that
        // tap.
        long sent = AppRun.backend().requestLog().stream().filter("moca/ganging/add"::equals).count();
        encounters.findViewById(R.id.tv_right).performClick();
        AppRun.settle(1000);
        // A dialog asking for an avatar is showing instead of a request being sent.
        assertTrue("no avatar tip", org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(sent, AppRun.backend().requestLog().stream().filter("moca/ganging/add"::equals).count());
    }

    @Test
    public void publishingWaitsOutTheLimitButARefusedOneDoesNotCount() throws Exception {
        double[] at = DiscoverSteps.place();
        Store.User me = DiscoverSteps.user("Retry", 0, 0, 0);
        me.avatar = AppRun.backend().baseUrl() + "avatar/retry.jpg";
        // A limit of 600, matching the ten-minute wait named in the refusal message below.
        me.settings.put("ganging_time", "600");
        DiscoverSteps.phoneAt(at[0], at[1]);
        AppRun.backend().answerOnce("moca/Ganging/list", "{\"result\":1,\"data\":[]}");
        Activity encounters = DiscoverSteps.mainScreenAs(me).getCurrentActivity();
        AppRun.until("the encounters loaded", () -> ((PullToRefreshListView) encounters.findViewById(R.id.ganggingListView))
                .getRefreshableView().getAdapter() != null, 15000);

        // The next add call answers result -4, a refusal.
        AppRun.backend().answerOnce("moca/Ganging/add", "{\"result\":-4,\"msg\":\"busy\",\"data\":null}");
        // Toast count before the tap, so any new toast, not a leftover, shows the refusal was
        // told.
        int toasts = ShadowToast.shownToastCount();
        encounters.findViewById(R.id.tv_right).performClick();
        assertTrue(AppRun.until(() -> ShadowToast.shownToastCount() > toasts, 15000));
        assertTrue(!"发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // Lets the refused attempt settle before the retry, which must succeed because the refusal
        // did not start the limit.
        AppRun.settle(1200);

        encounters.findViewById(R.id.tv_right).performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                AppRun.until(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()), 15000));
        Store store = AppRun.backend().store();
        assertEquals(me.uid, store.gangings.get(store.gangings.size() - 1).uid);
        AppRun.settle(1200);

        // Count before the third tap; it must not change, since the successful publish has started
        // the limit.
        long sent = AppRun.backend().requestLog().stream().filter("moca/ganging/add"::equals).count();
        encounters.findViewById(R.id.tv_right).performClick();
        AppRun.settle(500);
        // The wait message is shown and no add request is logged.
        assertEquals("发布太频繁了哦~10分钟后再来试试吧", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, AppRun.backend().requestLog().stream().filter("moca/ganging/add"::equals).count());
    }

    @Test
    public void tappedBubbleOpensItsGroupChatOrItsGroupPage() throws Exception {
        double[] at = DiscoverSteps.place();
        Store.User ann = DiscoverSteps.user("Ann", 0, at[0], at[1]);
        Store.User bea = DiscoverSteps.user("Bea", 0, at[0], at[1]);
        // The last argument is 1 for Ann's group, which takes anyone, and 0 for Bea's, which asks
        // first.
        Store.Group open = GroupSteps.group(ann, "Ann's corner", 1);
        Store.Group asks = GroupSteps.group(bea, "Bea's corner", 0);
        // Both are marked verified and given an avatar under the store's lock, then each publishes
        // a bubble named after her group.
        for (Store.User u : new Store.User[] {ann, bea}) {
            synchronized (AppRun.backend().store()) {
                u.isAuth = 1;
                u.avatar = "avatar/" + u.uid + ".jpg";
            }
            LaunchSteps.publishBubble(u, u.nickname + "'s corner");
        }
        Store.User me = DiscoverSteps.user("Cy", 1, 0, 0);
        DiscoverSteps.phoneAt(at[0], at[1]);
        Activity encounters = DiscoverSteps.mainScreenAs(me).getCurrentActivity();
        ListView list = ((PullToRefreshListView) encounters.findViewById(R.id.ganggingListView)).getRefreshableView();
        assertTrue(AppRun.until(() -> rows(encounters).contains("Ann，女\n"), 15000));
        // Bea published second and is listed above Ann.
        assertTrue(rows(encounters).indexOf("Bea，女") < rows(encounters).indexOf("Ann，女"));

        // Ann's group takes anyone: the tap joins Cy and opens its chat; Bea's asks first: its page
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        Intent chat = AppRun.nextStarted(encounters, 15000);
        assertEquals(ShadowToast.getTextOfLatestToast(), ChattingActivity.class.getName(), chat.getComponent().getClassName());
        // After the tap Cy holds role 0 in Ann's group.
        assertEquals(0, GroupSteps.roleOf(open, me));
        // The first row, Bea's bubble, must open her group's page with its gid.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent page = AppRun.nextStarted(encounters, 15000);
        assertEquals(GroupProfileActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(asks.gid, page.getStringExtra("GROUP_UID"));
        // After that tap Cy holds role 3 in Bea's group.
        assertEquals(3, GroupSteps.roleOf(asks, me));
    }
}
