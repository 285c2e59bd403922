/*
 * Tests the main screen's tab switching and what each tab shows. Each test seeds users at given
 * coordinates with LaunchSteps.userAt and, when needed, logs one in, then reaches MainActivity
 * through LaunchSteps.launchToMain and taps radio buttons with LaunchSteps.tapTab. The tab's
 * embedded activity comes from LaunchSteps.currentTab and its text from AppRun.texts. Assertions
 * that wait on data first poll with AppRun.until, since the feed and lists load from the backend
 * after the tap.
 */
package com.belrevex.moca.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.nearby.NearbyUser;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.LaunchSteps;
import com.belrevex.moca.view.account.LoginMainActivity;
import com.belrevex.moca.view.chat.MessageActivity;
import com.belrevex.moca.view.find.ComeAcrossActivity;
import com.belrevex.moca.view.find.FindSwichActivity;
import com.belrevex.moca.view.setting.SettingsActivity;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's four tabs, each opened by a tap on its radio button after the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * Called only so the backend is running before any test; its return value is not kept.
     */
    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    @Test
    public void encountersTabShowsVerifiedWomensBubblesByDefault() throws Exception {
        // Only Anna has both the 2 and the true; Bea differs in the flag and Carl in the number,
        // and only Anna's bubble may appear under the default filter.
        Store.User anna = LaunchSteps.userAt("Anna", 2, true, 39.91, 116.40);
        Store.User bea = LaunchSteps.userAt("Bea", 2, false, 39.91, 116.40);
        Store.User carl = LaunchSteps.userAt("Carl", 1, true, 39.91, 116.40);
        LaunchSteps.publishBubble(anna, "Chaoyang Park");
        LaunchSteps.publishBubble(bea, "Sanlitun");
        LaunchSteps.publishBubble(carl, "Houhai");

        MainActivity main = LaunchSteps.launchToMain();
        // Switching to Nearby and back means the encounters tab is opened by a tap on its radio
        // button.
        LaunchSteps.tapTab(main, R.id.radioTabNearby);
        LaunchSteps.tapTab(main, R.id.radioTabGangging);
        assertTrue(LaunchSteps.currentTab(main) instanceof ComeAcrossActivity);
        // Waits up to 10 s for the feed; the result is not asserted, because the assertions below
        // fail anyway if it never loaded.
        AppRun.until(() -> AppRun.texts(main).contains("Chaoyang Park"), 10000);
        String shown = AppRun.texts(main);
        // the screen's default filter: women ("筛选(女)"), video-verified users only
        assertTrue(shown, shown.contains("筛选(女)"));
        assertTrue(shown, shown.contains("我在Chaoyang Park等你"));
        assertFalse(shown, shown.contains("Sanlitun"));
        assertFalse(shown, shown.contains("Houhai"));
    }

    @Test
    public void nearbyTabListsUsersNearestFirstForAVisitor() throws Exception {
        // FarAway is about 0.086° of latitude (roughly 9.5 km) north of the device. NextDoor is
        // 0.0002° north and 0.0005° east, about 22 m and 43 m, so about 48 m away, which the
        // screen is expected to show as "50m".
        LaunchSteps.userAt("FarAway", 2, false, 39.99, 116.40);
        LaunchSteps.userAt("NextDoor", 2, false, 39.9042, 116.4075);
        LaunchSteps.placeDevice(39.9040, 116.4070);

        MainActivity main = LaunchSteps.launchToMain();
        LaunchSteps.tapTab(main, R.id.radioTabNearby);
        Activity tab = LaunchSteps.currentTab(main);
        assertTrue(tab instanceof FindSwichActivity);
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.list_find_nearby)).getRefreshableView();
        List<String> listed = new ArrayList<String>();
        // Clears the list on each poll so entries are not counted twice, skips adapter items that
        // are not NearbyUser, and waits for FarAway so the order is checked only once the whole
        // list has loaded.
        assertTrue("no list", AppRun.until(() -> {
            listed.clear();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof NearbyUser) {
                    listed.add(((NearbyUser) list.getAdapter().getItem(i)).getNick());
                }
            }
            return listed.contains("FarAway");
        }, 10000));
        // The nearest user must come first.
        assertEquals("NextDoor", listed.get(0));
        String shown = AppRun.texts(main);
        assertTrue(shown, shown.contains("NextDoor") && shown.contains("50m"));
    }

    @Test
    public void messagesAndMeTabsSendAVisitorToLogin() throws Exception {
        // No login, so the app treats the user as a visitor.
        MainActivity main = LaunchSteps.launchToMain();
        for (int radio : new int[] { R.id.radioTabMessage, R.id.radioTabSettings }) {
            // Clears the intents the previous pass left, so each check reads the start caused by
            // its own tap.
            shadowOf((Activity) main).clearNextStartedActivities();
            LaunchSteps.tapTab(main, radio);
            Intent next = shadowOf((Activity) main).getNextStartedActivity();
            assertEquals(LoginMainActivity.class.getName(), next.getComponent().getClassName());
            // After redirecting to login, the shown tab stays on encounters.
            assertTrue(LaunchSteps.currentTab(main) instanceof ComeAcrossActivity);
        }
    }

    @Test
    public void messagesTabOpensForAUser() throws Exception {
        Store.User dora = LaunchSteps.userAt("Dora", 2, false, 39.91, 116.40);
        AppRun.login(dora.phone, "pass-Dora");
        MainActivity main = LaunchSteps.launchToMain();
        LaunchSteps.tapTab(main, R.id.radioTabMessage);
        assertTrue(LaunchSteps.currentTab(main) instanceof MessageActivity);
        // a new user's list holds the two default boxes the main screen's start work made
        AppRun.until(() -> AppRun.texts(main).contains(main.getString(R.string.chat_sendbox))
                && AppRun.texts(main).contains(main.getString(R.string.chat_receivebox)), 15000);
        String shown = AppRun.texts(main);
        assertTrue(shown, shown.contains(main.getString(R.string.chat_sendbox)));
        assertTrue(shown, shown.contains(main.getString(R.string.chat_receivebox)));
    }

    @Test
    public void meTabOpensForAUser() throws Exception {
        Store.User eve = LaunchSteps.userAt("Eve", 2, false, 39.91, 116.40);
        AppRun.login(eve.phone, "pass-Eve");
        MainActivity main = LaunchSteps.launchToMain();
        LaunchSteps.tapTab(main, R.id.radioTabSettings);
        assertTrue(LaunchSteps.currentTab(main) instanceof SettingsActivity);
        String shown = AppRun.texts(main);
        // The Me tab shows the logged-in user's nickname.
        assertTrue(shown, shown.contains("Eve"));
    }
}
