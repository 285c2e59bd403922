/*
 * Three tests cover the feedback row in personal settings. A reply from the developer is added to
 * the user's conversation, whose id is read from preferences under "umengFbId". The first test
 * brings the settings screen back from the background and then opens the conversation through the
 * feedback row, where the user answers. The second checks that a developer reply posts one
 * notification and that a later screen with nothing new posts none. The third checks that, with no
 * replies, the same row opens a web page of questions and answers.
 */
package com.belrevex.moca.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.belrevex.moca.R;
import com.belrevex.moca.core.AppState;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.ProfileSteps;
import com.belrevex.moca.testing.RelationSteps;
import com.belrevex.moca.testing.SystemSteps;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.setting.profile.ProfileActivity;
import com.belrevex.moca.view.umeng.ConversationActivity;
import com.belrevex.moca.view.webview.WebviewActivity;
import com.umeng.fb.FeedbackAgent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Feedback on the Umeng feedback stand-in, reached from personal settings. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    @Test
    public void aDeveloperReplyOpensTheConversationWhereTheUserAnswers() throws Exception {
        Store.User me = SystemSteps.loggedIn("Asker");
        MainActivity main = SystemSteps.mainScreen();
        Intent settings = SystemSteps.openPersonalSettings(main);
        ActivityController<SettingPersonalActivity> screen =
                Robolectric.buildActivity(SettingPersonalActivity.class, settings).setup();
        AppRun.settle(200);

        // The conversation id is stored per user; "" is returned when none is stored.
        String id = PreferenceStore.getString(me.uid, "umengFbId", "");
        new FeedbackAgent(screen.get()).getConversationById(id).replyFromDeveloperForTest("How can we help?");
        // The screen is stopped, the app marked as not in the foreground, and the screen
        // restarted, so the resume runs as a return from the background with the reply waiting.
        screen.pause().stop();
        AppState.isForeground = false;
        screen.restart().start().resume();
        AppRun.settle(300);

        ConversationActivity talk = SystemSteps.open(SystemSteps.tapRow(screen.get(), R.string.sp_feedback));
        assertTrue(AppRun.texts(talk).contains("How can we help?"));
        ((EditText) talk.findViewById(R.id.fb_send_content)).setText("The map is empty.");
        talk.findViewById(R.id.fb_send_btn).performClick();
        AppRun.settle(300);
        assertTrue(AppRun.texts(talk).contains("The map is empty."));
        // Index 0 holds the developer's reply and index 1 the user's answer, which must be marked
        // "sent".
        assertEquals("sent", new FeedbackAgent(talk).getConversationById(id).getReplyList().get(1).status);

        ((EditText) talk.findViewById(R.id.fb_send_content)).setText("");
        talk.findViewById(R.id.fb_send_btn).performClick();
        AppRun.settle(200);
        assertEquals(2, new FeedbackAgent(talk).getConversationById(id).getReplyList().size());
    }

    /** A developer reply is announced once: a screen opened after it, with nothing new, posts no notice again. */
    @Test
    public void aDeveloperReplyIsAnnouncedOnce() throws Exception {
        Store.User me = RelationSteps.loggedIn("Told");
        ProfileActivity edit = ProfileSteps.editScreen();
        String id = PreferenceStore.getString(me.uid, "umengFbId", "");
        new FeedbackAgent(edit).getConversationById(id).replyFromDeveloperForTest("Fixed now.");
        NotificationManager notices = (NotificationManager) edit.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first screen opened after the reply must post one notification; cancelAll empties
        // the list so that any notification from the second screen would show up.
        Robolectric.buildActivity(ProfileActivity.class, edit.getIntent()).setup();
        AppRun.until("the notice", () -> shadowOf(notices).size() == 1, 5000);
        notices.cancelAll();
        Robolectric.buildActivity(ProfileActivity.class, edit.getIntent()).setup();
        AppRun.settle(300);
        assertEquals(0, shadowOf(notices).size());
    }

    @Test
    public void withoutDeveloperRepliesFeedbackOpensTheQuestionsPage() throws Exception {
        SystemSteps.loggedIn("Curious");
        SettingPersonalActivity personal = SystemSteps.open(SystemSteps.openPersonalSettings(SystemSteps.mainScreen()));
        Intent faq = SystemSteps.tapRow(personal, R.string.sp_feedback);
        // With no developer reply, the feedback row starts WebviewActivity instead of the
        // conversation.
        assertEquals(WebviewActivity.class.getName(), faq.getComponent().getClassName());
        WebviewActivity page = SystemSteps.open(faq);
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(SystemSteps.fetch(url).contains("Questions and answers."));
    }
}
