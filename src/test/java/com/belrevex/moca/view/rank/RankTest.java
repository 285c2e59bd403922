/*
 * Three tests cover the rank screens, each starting in a fresh process with a fresh runway
 * channel. Gifts are recorded on the backend, and boards reach the app either through
 * ExchangeSteps.publishBoards or through pushes on the RPC channel. The app announces each board
 * it stores with a newRankDataAction broadcast, which arrived() looks for. The tests then read the
 * rows on the screen and reduce them with order() to names and flower counts. The fan test opens
 * the fan ranking from a profile's board grid instead of the rank screen.
 */
package com.belrevex.moca.view.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.belrevex.moca.R;
import com.belrevex.moca.paodao.NotificationActions;
import com.belrevex.moca.paodao.RPCServer;
import com.belrevex.moca.stubserver.ExchangeApi;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.ExchangeSteps;
import com.belrevex.moca.testing.ProfileSteps;
import com.belrevex.moca.testing.RelationSteps;
import com.belrevex.moca.view.setting.SettingsActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/** This week's wealth and charm boards from the RPC channel, and a user's fan ranking. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    /**
     * Runs before every test, so broadcasts, receivers and RPC subscriptions don't carry over
     * between tests.
     */
    @Before
    public void freshProcess() throws Exception {
        AppRun.freshProcess();
        ExchangeSteps.freshRunway();
    }

    /** Whether RPCServer announced a stored board of this type ("w", "c") and area. */
    private static boolean arrived(String type, String area) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (NotificationActions.newRankDataAction.equals(i.getAction()) && type.equals(i.getStringExtra("type"))
                    && area.equals(i.getStringExtra("area"))) {
                return true;
            }
        }
        return false;
    }

    /** The rows' texts in order, one line each. */
    private static String order(String texts, String... names) {
        StringBuilder out = new StringBuilder();
        for (String line : texts.split("\n")) {
            for (String n : names) {
                if (line.equals(n) || line.matches("本周..\\d+朵鲜花|总共送出\\d+朵鲜花")) {
                    out.append(line).append(' ');
                    // Stops after the first match, so a line is appended once and not once per
                    // name.
                    break;
                }
            }
        }
        return out.toString().trim();
    }

    @Test
    public void weeklyBoardsFromTheRpcChannelShowOnTheRankScreen() throws Exception {
        Store.User me = RelationSteps.loggedIn("RankMe");
        Store.User rich = RelationSteps.user("RankRich");
        Store.User poor = RelationSteps.user("RankPoor");
        // Clearing every gift makes the weekly totals come only from the three gifts below.
        synchronized (AppRun.backend().store()) {
            // The boards rank this week's gifts on the whole backend: other tests' gifts go first.
            AppRun.backend().store().gifts.clear();
        }
        // Sent totals: RankRich 30, RankMe 20, RankPoor 5. Received totals: RankMe 30, RankRich 25
        // (20 + 5), RankPoor 0. These give the expected wealth and charm orders.
        ExchangeSteps.gives(rich, me, 30);
        ExchangeSteps.gives(me, rich, 20);
        ExchangeSteps.gives(poor, rich, 5);

        SettingsActivity meTab = RelationSteps.meTab();
        RelationSteps.tapText(meTab, meTab.getString(R.string.me_rank));
        RankActivity rank = RelationSteps.open(meTab, RankActivity.class);
        // The RPC service starts after the rank screen opens and is destroyed in finally, even
        // when an assertion fails.
        ServiceController<RPCServer> service = ExchangeSteps.runwayService();
        try {
            ExchangeSteps.publishBoards();
            AppRun.until("the charm board", () -> arrived("c", "0"), 15000);
            // RankMe has received the most (30), so the Me tab reports first place on the charm
            // board.
            AppRun.showsText(meTab, "全球魅力榜第1位");

            RelationSteps.tapText(rank, rank.getString(R.string.rank_global));
            AppRun.showsText(rank, "RankPoor");
            String[] names = { "RankMe", "RankRich", "RankPoor" };
            assertTrue(AppRun.texts(rank), order(AppRun.texts(rank), names).startsWith(
                    "RankRich 本周送出30朵鲜花 RankMe 本周送出20朵鲜花 RankPoor 本周送出5朵鲜花"));

            RelationSteps.tapText(rank, rank.getString(R.string.rank_charm));
            AppRun.showsText(rank, "本周收到25朵鲜花");
            assertTrue(AppRun.texts(rank), order(AppRun.texts(rank), names).startsWith(
                    "RankMe 本周收到30朵鲜花 RankRich 本周收到25朵鲜花"));

            // back on the wealth tab, its board listens for area changes once, not once per visit
            RelationSteps.tapText(rank, rank.getString(R.string.rank_wealth));
            AppRun.showsText(rank, "本周送出30朵鲜花");
            // Counts registered receivers whose filter carries the wealth action; revisiting the
            // tab must leave exactly one.
            int listening = 0;
            for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                listening += w.getIntentFilter().hasAction(RankActivity.Type_Wealth) ? 1 : 0;
            }
            assertEquals(1, listening);
        } finally {
            service.destroy();
        }
    }

    @Test
    public void aProfilesFansBoardOpensItsFanRanking() throws Exception {
        Store.User me = RelationSteps.loggedIn("FanStar");
        Store.User big = RelationSteps.user("BigFan");
        Store.User quiet = RelationSteps.user("QuietFan");
        // QuietFan follows with no gifts and must appear with 0. NotAFan gives 50 without
        // following and must not appear on either board.
        RelationSteps.follows(quiet, me);
        RelationSteps.follows(big, me);
        ExchangeSteps.gives(big, me, 12);
        ExchangeSteps.gives(RelationSteps.user("NotAFan"), me, 50);

        PersonageProfileActivity profile = ProfileSteps.myProfile();
        GridView board = (GridView) profile.findViewById(R.id.boardGridView);
        // The grid is polled until it is shown with two items, one per fan.
        AppRun.until("the fans board", () -> board.isShown() && board.getChildCount() == 2, 10000);
        board.performItemClick(board.getChildAt(0), 0, 0);
        FansRankActivity fans = RelationSteps.open(profile, FansRankActivity.class);
        AppRun.showsText(fans, "QuietFan");
        String[] names = { "BigFan", "QuietFan", "NotAFan" };
        assertTrue(AppRun.texts(fans), order(AppRun.texts(fans), names).startsWith(
                "BigFan 本周送出12朵鲜花 QuietFan 本周送出0朵鲜花"));

        RelationSteps.tapText(fans, fans.getString(R.string.rank_global));
        AppRun.showsText(fans, "总共送出12朵鲜花");
        assertTrue(AppRun.texts(fans), !AppRun.texts(fans).contains("NotAFan"));
    }

    @Test
    public void theLocalBoardHoldsMyCityOnly() throws Exception {
        ExchangeSteps.phoneIn("杭州", "571");
        Store.User me = RelationSteps.loggedIn("CityMe");
        Store.User near = RelationSteps.user("CityNear");
        Store.User far = RelationSteps.user("CityFar");
        // City codes are set under the store's monitor; the far user's different code keeps it off
        // the local board.
        synchronized (AppRun.backend().store()) {
            me.cityCode = "571";
            near.cityCode = "571";
            far.cityCode = "10";
        }
        ExchangeSteps.gives(near, me, 7);
        ExchangeSteps.gives(far, me, 40);

        SettingsActivity meTab = RelationSteps.meTab();
        RelationSteps.tapText(meTab, meTab.getString(R.string.me_rank));
        RankActivity rank = RelationSteps.open(meTab, RankActivity.class);
        ServiceController<RPCServer> service = ExchangeSteps.runwayService();
        try {
            // Fails unless the app subscribes to w.571 within 5000 ms, and the boards are pushed
            // only after that.
            assertTrue("no local subscription", AppRun.rpc().awaitSubscription("w.571", 5000));
            AppRun.rpc().push("cc", "?571:杭州,10:北京");
            synchronized (AppRun.backend().store()) {
                // The board is built from the store under its monitor, so the push reflects the
                // gifts recorded above.
                AppRun.rpc().push("w.571", ExchangeApi.board(AppRun.backend().store(), "w.571"));
            }
            AppRun.until("the local board", () -> arrived("w", "571"), 15000);

            // Switching to the global tab and back brings the local board to the screen.
            ExchangeSteps.tap(rank, R.id.rb_globlo);
            ExchangeSteps.tap(rank, R.id.rb_local);
            AppRun.showsText(rank, "CityNear");
            String texts = AppRun.texts(rank);
            assertTrue(texts, texts.contains("杭州1\nCityNear") && !texts.contains("CityFar"));

            // pulling up the one-row board finds no more; the next area's board pages again
            PullToRefreshListView board = rank.findViewById(R.id.prl_wealth);
            // A pull from the end on the one-row board finds no further rows and turns paging off.
            // Switching areas must restore PULL_FROM_END.
            board.setRefreshing();
            AppRun.until("paging over", () -> board.getMode() == PullToRefreshBase.Mode.DISABLED, 5000);
            ExchangeSteps.tap(rank, R.id.rb_globlo);
            assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, board.getMode());
        } finally {
            service.destroy();
        }
    }
}
