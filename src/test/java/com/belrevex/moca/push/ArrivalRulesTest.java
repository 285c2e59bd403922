/*
 * Checks which screen the app opens when a push is tapped, using SystemSteps helpers that sign in,
 * open MainActivity, tap a push with a JSON payload and collect started intents. A type 4 payload
 * with a post id opens DynamicDetailActivity, and incomplete or non-JSON payloads open nothing. A
 * tap while the app is in the background starts MainActivity in a new task, which then opens the
 * target. A signed-out user is sent to LoginMainActivity.
 */
package com.belrevex.moca.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.SystemSteps;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.account.LoginMainActivity;
import com.belrevex.moca.view.dynamic.DynamicDetailActivity;
import com.belrevex.moca.view.setting.FreeFlowerListActivity;
import com.belrevex.moca.view.setting.SettingPersonalActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of arriving from a push: which screen a tapped push opens by its type and fields, and for whom. */
@RunWith(RobolectricTestRunner.class)
public class ArrivalRulesTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    @Test
    public void aDynamicPushOpensThePostAndIncompleteOrUnreadablePushesOpenNothing() throws Exception {
        Store.User me = SystemSteps.loggedIn("Follower");
        MainActivity main = SystemSteps.mainScreen();
        // The payload's did and uid become the dynamicId and userId extras of the started intent.
        SystemSteps.tapPush(main, "{\"type\":4,\"did\":\"77\",\"uid\":\"" + me.uid + "\"}");
        Intent post = SystemSteps.started(main, main, 15000);
        assertEquals(DynamicDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("77", post.getStringExtra("dynamicId"));
        assertEquals(me.uid, post.getStringExtra("userId"));

        // Three payloads that must open nothing: type 4 without did, type 5 without url, and text
        // that is not JSON. One 1 s check covers all three.
        SystemSteps.tapPush(main, "{\"type\":4,\"uid\":\"" + me.uid + "\"}");
        SystemSteps.tapPush(main, "{\"type\":5,\"title\":\"no page\"}");
        SystemSteps.tapPush(main, "not a push");
        assertNull(SystemSteps.started(main, main, 1000));
    }

    @Test
    public void outsideTheAppAPushStartsTheMainScreenWhichOpensTheTarget() throws Exception {
        SystemSteps.loggedIn("Away");
        MainActivity main = SystemSteps.mainScreen();
        // From the background, the tap starts MainActivity with FLAG_ACTIVITY_NEW_TASK rather than
        // the target itself.
        SystemSteps.leaveApp();
        SystemSteps.tapPush(main, "{\"type\":6}");
        Intent again = SystemSteps.started(main, main, 15000);
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Opening the main screen from that intent makes it start FreeFlowerListActivity, the
        // target of a type 6 push.
        MainActivity restarted = SystemSteps.open(again);
        Intent tasks = SystemSteps.started(restarted, restarted, 15000);
        assertEquals(FreeFlowerListActivity.class.getName(), tasks.getComponent().getClassName());
    }

    @Test
    public void aVisitorTappingAPushIsAskedToLogIn() throws Exception {
        SystemSteps.loggedIn("Leaver");
        MainActivity main = SystemSteps.mainScreen();
        SettingPersonalActivity personal = SystemSteps.open(SystemSteps.openPersonalSettings(main));
        // Logs out with the settings screen's button, as the user would.
        personal.findViewById(R.id.logout_button).performClick();
        AppRun.settle(300);
        // Drains the activity starts recorded so far, so the next check sees only what the push
        // tap starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // earlier screens
        }
        SystemSteps.tapPush(main, "{\"type\":3}");
        Intent login = SystemSteps.startedByApp(15000);
        assertEquals(LoginMainActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is started by the app, not by the main screen, which starts nothing.
        assertNull(SystemSteps.started(main, main, 500));
    }
}
