/*
 * Three tests claim free flowers through the task list that the main screen leads to, and check
 * the user's balance on the backend. A news task is shared through WeChat, first with sharing
 * forced to succeed and then left to cancel. The login task is claimed twice on the same day, and
 * only the first claim is credited. Each test first registers its tasks, then logs in a user and
 * opens the list, and the @After method removes the tasks so that they don't reach the next test.
 */
package com.belrevex.moca.view.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.BackendServer;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.PaySteps;
import com.belrevex.moca.testing.RelationSteps;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.setting.FreeFlowerListActivity;
import com.belrevex.moca.view.setting.TaskSuccessActivity;
import com.belrevex.moca.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Free flowers from the app's start: the main screen's daily notice of waiting free flowers, the
 * task list, a WeChat share (the stand-in completes it only when the test says so) and the login
 * task, each crediting its flowers once.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeFlowerTest {
    private static BackendServer backend;

    @BeforeClass
    public static void backend() throws Exception {
        backend = AppRun.backend();
    }

    /**
     * Runs after every test, so tasks registered by one test are gone before the next builds its
     * list.
     */
    @After
    public void noTasks() throws Exception {
        PaySteps.noTasks();
    }

    @Test
    public void theDailyNoticeLeadsToTasksWhoseSharesEarnFlowers() throws Exception {
        PaySteps.newsTask("Spring news", 3);
        PaySteps.loginTask(5);
        Store.User u = RelationSteps.loggedIn("Free");
        MainActivity main = AppRun.mainScreen();

        // The 8 waiting flowers expected are the news task's 3 plus the login task's 5.
        FreeFlowerListActivity list = PaySteps.taskList(main, 8);
        AppRun.showsText(list, "Spring news");

        // Forces the WeChat share to succeed; the cancelled-share test leaves this unset.
        WXAPIFactory.setSharedForTest(true);
        RelationSteps.tapText(list, "领取");
        WXEntryActivity wx = RelationSteps.open(list, WXEntryActivity.class);
        assertEquals("分享成功", AppRun.toast("分享成功", 15000));
        RelationSteps.open(wx, TaskSuccessActivity.class);
        AppRun.showsText(list, "已领取");
        assertEquals(9, u.rmb);
    }

    @Test
    public void theLoginTaskPaysOncePerDay() throws Exception {
        PaySteps.loginTask(5);
        Store.User u = RelationSteps.loggedIn("Daily");
        FreeFlowerListActivity list = PaySteps.taskList(AppRun.mainScreen(), 5);
        AppRun.shows(list, R.id.login_task_button);
        list.findViewById(R.id.login_task_button).performClick();
        RelationSteps.open(list, TaskSuccessActivity.class);
        assertEquals(15, u.rmb);
        // After the claim, the current user has no free flowers left waiting.
        assertEquals(0, AppRun.users().getCurrentUser().getFreeFlowerNum());

        // again the same day (the list opened anew): the backend refuses it, nothing is credited
        list = AppRun.start(FreeFlowerListActivity.class, new android.content.Intent());
        AppRun.shows(list, R.id.login_task_button);
        list.findViewById(R.id.login_task_button).performClick();
        RelationSteps.open(list, TaskSuccessActivity.class);
        // The same 15 as after the first claim: the refused second claim adds nothing.
        assertEquals(15, u.rmb);
    }

    @Test
    public void aShareCancelledInWeChatEarnsNothing() throws Exception {
        PaySteps.newsTask("Autumn news", 4);
        Store.User u = RelationSteps.loggedIn("Shy");
        FreeFlowerListActivity list = PaySteps.taskList(AppRun.mainScreen(), 4);
        AppRun.showsText(list, "Autumn news");

        RelationSteps.tapText(list, "领取");
        WXEntryActivity wx = RelationSteps.open(list, WXEntryActivity.class);
        // Without a forced share, the WeChat entry screen finishes at once, and no
        // TaskSuccessActivity follows within 1000 ms.
        assertTrue(wx.isFinishing());
        assertNull(AppRun.nextStarted(list, 1000));
        assertEquals(0, u.rmb);
        // "领取" is still shown, so the task stays claimable.
        assertTrue(AppRun.texts(list).contains("领取"));
    }
}
