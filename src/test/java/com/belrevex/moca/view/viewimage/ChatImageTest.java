package com.belrevex.moca.view.viewimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.ChatSteps;
import com.belrevex.moca.view.chat.ChattingActivity;
import com.belrevex.moca.view.chat.MessageActivity;

import java.io.File;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A picture received in a chat opens in the viewer, whose option sheet saves it or reports its sender. */
@RunWith(RobolectricTestRunner.class)
public class ChatImageTest {
    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    /** The receiver's chat with the sender, showing the picture the sender sent him. */
    private static ChattingActivity chatWithPicture(Store.User from, Store.User to) throws Exception {
        File sent = ChatSteps.picture(from.nickname);
        ChatSteps.sendPictureAs(from, "pass", to, sent);
        assertTrue("the sender's copy is on her phone only", sent.delete());
        ChatSteps.loginWithChat(to, "pass");
        MessageActivity messages = ChatSteps.messagesTab(ChatSteps.mainScreen());
        return ChatSteps.open(messages, from.nickname, ChattingActivity.class);
    }

    /** The chat's picture tapped: the viewer it opens. */
    private static ViewImagesChatActivity viewer(ChattingActivity chat) throws Exception {
        chat.findViewById(R.id.relativeimage).performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(ViewImagesChatActivity.class.getName(), view.getComponent().getClassName());
        return ChatSteps.show(ViewImagesChatActivity.class, view);
    }

    /** The viewer's option sheet: the button tapped, its choice handed back to the viewer. */
    private static void choose(ViewImagesChatActivity viewer, int button) throws Exception {
        viewer.onMoreButtonClick(null);
        Intent more = shadowOf(viewer).getNextStartedActivityForResult().intent;
        ViewImageMoreActivity sheet = ChatSteps.show(ViewImageMoreActivity.class, more);
        sheet.findViewById(button).performClick();
        assertTrue(sheet.isFinishing());
        shadowOf(viewer).receiveResult(more, shadowOf(sheet).getResultCode(), null);
    }

    @Test
    public void receivedPictureOpensAndIsSavedToPictures() throws Exception {
        Store.User ivy = AppRun.newUser("Ivy", "pass");
        Store.User jon = AppRun.newUser("Jon", "pass");
        choose(viewer(chatWithPicture(ivy, jon)), R.id.savaButton);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertTrue("saved in Pictures", AppRun.until(() -> count(pictures) > 0, 10000));
    }

    /** The viewer, re-created by the system (as after a rotation), still closes on a tap on its picture. */
    @Test
    public void aRecreatedViewerClosesOnATap() throws Exception {
        Store.User mia = AppRun.newUser("Mia", "pass");
        Store.User ned = AppRun.newUser("Ned", "pass");
        ChattingActivity chat = chatWithPicture(mia, ned);
        chat.findViewById(R.id.relativeimage).performClick();
        ActivityController<ViewImagesChatActivity> viewer = Robolectric.buildActivity(
                ViewImagesChatActivity.class, shadowOf(chat).getNextStartedActivity()).setup().recreate();
        AppRun.settle(800);
        AppRun.tap(viewer.get().findViewById(R.id.imageView), 20, 20);
        AppRun.idle(500);
        assertTrue(viewer.get().isFinishing());
        viewer.pause().stop().destroy();
    }

    /** Reporting the sender from the viewer (as the profile and video screens report) stores the report and closes the chat. */
    @Test
    public void reportFromTheViewerClosesTheChat() throws Exception {
        Store.User kim = AppRun.newUser("Kim", "pass");
        Store.User lee = AppRun.newUser("Lee", "pass");
        ChattingActivity chat = chatWithPicture(kim, lee);
        choose(viewer(chat), R.id.reportButton);
        assertTrue("the chat stays open", AppRun.until(chat::isFinishing, 10000));
        Map<String, Object> report = AppRun.backend().store().reports.get(AppRun.backend().store().reports.size() - 1);
        assertEquals(kim.uid, report.get("to_uid"));
    }

    private static int count(File dir) {
        int n = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                n += f.isFile() && f.getName().endsWith(".jpg") ? 1 : 0;
            }
        }
        return n;
    }
}
