/*
 * Checks a one-to-one chat end to end: Dan's message shows in Cat's chat, Cat sends text with a
 * face and then a picture, and Dan later finds all three in his store. The face is inserted by
 * clicking a cell of the first populated grid inside the face panel, found by a depth-first search
 * over the view tree. The picture is delivered through the shadowed pick result, and its upload is
 * confirmed in the stub backend's request log.
 */
package com.belrevex.moca.view.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.chat.ChatMsg;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.ChatSteps;

import java.io.File;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A one-to-one chat opened from the Messages tab: text with a face, and a picture. */
@RunWith(RobolectricTestRunner.class)
public class ChattingTest {
    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    /**
     * Depth-first search that returns the first GridView holding at least one child, so an
     * unfilled grid is passed over; returns null when none exists below the view.
     */
    private static GridView firstGrid(android.view.View view) {
        if (view instanceof GridView && ((GridView) view).getChildCount() > 0) {
            return (GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                GridView found = firstGrid(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void textFaceAndPictureReachThePartner() throws Exception {
        Store.User cat = AppRun.newUser("Cat", "cat-pass");
        Store.User dan = AppRun.newUser("Dan", "dan-pass");
        ChatSteps.sendAs(dan, "dan-pass", cat, "hello Cat");
        ChatSteps.loginWithChat(cat, "cat-pass");
        MessageActivity messages = ChatSteps.messagesTab(ChatSteps.mainScreen());
        ChattingActivity chat = ChatSteps.open(messages, "Dan", ChattingActivity.class);
        String shown = AppRun.texts(chat);
        // Opening the conversation must show the partner's name and the message Dan sent before
        // Cat logged in.
        assertTrue(shown, shown.contains("Dan") && shown.contains("hello Cat"));

        EditText edit = (EditText) chat.findViewById(R.id.msgEditText);
        edit.setText("hi Dan ");
        chat.findViewById(R.id.faceButton).performClick();
        // Lets the face panel lay out its grid before it is searched.
        AppRun.idle(100);
        GridView faces = firstGrid(chat.findViewById(R.id.faceInputViewer));
        // Clicking the second cell, position 1, appends its code after the trailing space, giving
        // "hi Dan [f001]".
        faces.performItemClick(faces.getChildAt(1), 1, 1);
        assertEquals("hi Dan [f001]", edit.getText().toString());
        chat.findViewById(R.id.sendButton).performClick();

        File picture = ChatSteps.picture("chat");
        chat.findViewById(R.id.moreButton).performClick();
        chat.findViewById(R.id.sendImageView).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick request as a gallery would, with a file Uri of the test picture.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Three stored messages: Dan's hello, the face text and the picture, all sent.
        assertTrue("sent", AppRun.until(() -> ChatSteps.stored(cat.uid, dan.uid).size() == 3
                && ChatSteps.allSent(ChatSteps.stored(cat.uid, dan.uid)), 15000));
        // The picture went through the upload endpoint on its way to being sent.
        assertTrue(AppRun.backend().requestLog().contains("moca/dynamic/uploadfile"));

        ChatSteps.close(chat);
        AppRun.users().logout();
        ChatSteps.loginWithChat(dan, "dan-pass");
        assertTrue("Dan got both", AppRun.until(() -> ChatSteps.stored(dan.uid, cat.uid).size() == 3, 15000));
        List<ChatMsg> got = ChatSteps.stored(dan.uid, cat.uid);
        // Dan's store keeps sending order: index 0 is his own hello, 1 the text, 2 the picture,
        // whose content must carry the size field checked below.
        assertEquals("hi Dan [f001]", got.get(1).getContent());
        assertEquals(com.belrevex.moca.model.chat.MessageType.IMAGE_MESSAGE, got.get(2).getMsgType());
        assertTrue(got.get(2).getContent(), got.get(2).getContent().contains("\"size\":\"{40,30}\""));
    }
}
