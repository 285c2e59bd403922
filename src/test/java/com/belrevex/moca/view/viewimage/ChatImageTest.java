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

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J33: a picture received in a chat opens in the viewer, whose option sheet saves it. */
@RunWith(RobolectricTestRunner.class)
public class ChatImageTest {
    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    @Test
    public void receivedPictureOpensAndIsSavedToPictures() throws Exception {
        Store.User ivy = AppRun.newUser("Ivy", "ivy-pass");
        Store.User jon = AppRun.newUser("Jon", "jon-pass");
        File sent = ChatSteps.picture("ivy");
        ChatSteps.sendPictureAs(ivy, "ivy-pass", jon, sent);
        assertTrue("Ivy's copy is on her phone only", sent.delete());
        ChatSteps.loginWithChat(jon, "jon-pass");
        MessageActivity messages = ChatSteps.messagesTab(ChatSteps.mainScreen());
        ChattingActivity chat = ChatSteps.open(messages, "Ivy", ChattingActivity.class);

        chat.findViewById(R.id.relativeimage).performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(ViewImagesChatActivity.class.getName(), view.getComponent().getClassName());
        ViewImagesChatActivity viewer = ChatSteps.show(ViewImagesChatActivity.class, view);

        viewer.onMoreButtonClick(null);
        Intent more = shadowOf(viewer).getNextStartedActivityForResult().intent;
        ViewImageMoreActivity sheet = ChatSteps.show(ViewImageMoreActivity.class, more);
        sheet.findViewById(R.id.savaButton).performClick();
        assertTrue(sheet.isFinishing());
        shadowOf(viewer).receiveResult(more, shadowOf(sheet).getResultCode(), null);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertTrue("saved under Pictures", AppRun.until(() -> count(pictures) > 0, 10000));
    }

    private static int count(File dir) {
        int n = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                n += f.isDirectory() ? count(f) : (f.getName().endsWith(".jpg") ? 1 : 0);
            }
        }
        return n;
    }
}
