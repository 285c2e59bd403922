/*
 * Checks that the Messages tab row for a partner shows the latest message, the unread count and
 * the partner's name, and that swiping the row open and tapping its revealed button removes both
 * the row and the stored conversation.
 */
package com.belrevex.moca.view.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.ChatSteps;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Messages tab lists conversations with their unread counts; a swipe deletes one. */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {
    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    @Test
    public void messagesTabShowsUnreadConversationAndSwipeDeletesIt() throws Exception {
        Store.User ann = AppRun.newUser("Ann", "ann-pass");
        Store.User ben = AppRun.newUser("Ben", "ben-pass");
        ChatSteps.sendAs(ben, "ben-pass", ann, "hi Ann", "are you there?");
        ChatSteps.loginWithChat(ann, "ann-pass");
        MessageActivity messages = ChatSteps.messagesTab(ChatSteps.mainScreen());
        // The text dump lists the latest message, the unread count 2 for Ben's two messages and
        // the name in that order; this wait's result is asserted again below.
        AppRun.until(() -> AppRun.texts(messages).contains("are you there?\n2\nBen\n"), 15000);

        ListView list = (ListView) messages.findViewById(R.id.messageListView);
        int row = ChatSteps.rowOf(list, "Ben");
        assertTrue("Ben's conversation is listed:\n" + AppRun.texts(messages), row >= 0);
        // rowOf gives an adapter position, and subtracting the first visible position turns it
        // into a child index.
        View rowView = list.getChildAt(row - list.getFirstVisiblePosition());
        String shown = AppRun.texts(messages);
        assertTrue("latest message, unread count 2, partner:\n" + shown, shown.contains("are you there?\n2\nBen\n"));

        float dp = messages.getResources().getDisplayMetrics().density;
        float y = (rowView.getTop() + rowView.getBottom()) / 2f;
        // Drags left across the row's middle from 20 dp to 80 dp from the right edge in 8 steps;
        // the tap then lands 45 dp from the edge, inside the strip the drag uncovered. With
        // density 2 and a 720 px list, the drag runs from 680 to 560 px and the tap is at 630 px.
        AppRun.drag(list, list.getWidth() - 20 * dp, y, list.getWidth() - 80 * dp, y, 8, 0);
        AppRun.idle(500);
        AppRun.tap(list, list.getWidth() - 45 * dp, y);
        AppRun.settle(300);

        assertEquals(-1, ChatSteps.rowOf(list, "Ben"));
        // Deletion must reach storage as well: no history and zero messages for the pair.
        assertNull("the stored conversation is gone", AppRun.chats().getChatHistory(ann.uid, ben.uid));
        assertEquals(0, AppRun.chats().getMessageCount(ann.uid, ben.uid, false));
    }
}
