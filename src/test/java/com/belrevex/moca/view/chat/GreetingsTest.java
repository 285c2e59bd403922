/*
 * Checks greetings between two users through the stub backend. One test sends a greeting, finds it
 * in the sender's outbox, then as the receiver opens the inbox and taps it; that must open a chat
 * with the sender and mark the greeting replied on the server. The other test long-presses a
 * received greeting and picks the first dialog item, after which the greeting must be gone from
 * both the inbox and the server store. Both tests take the greeting row to be the last list
 * position whose item is not null.
 */
package com.belrevex.moca.view.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.chat.ChatUserBean;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.ChatSteps;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A greeting shows in the sender's outbox and the receiver's inbox; tapping it answers it. */
@RunWith(RobolectricTestRunner.class)
public class GreetingsTest {
    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    @Test
    public void greetingGoesFromOutboxToInboxAndIsAnsweredInChat() throws Exception {
        Store.User eve = AppRun.newUser("Eve", "eve-pass");
        Store.User fay = AppRun.newUser("Fay", "fay-pass");
        ChatSteps.loginWithChat(eve, "eve-pass");
        // as the profile screen's "say hi" does
        AppRun.chats().sendSayHi(fay.hxId, eve.uid, fay.uid, "", "Fay", 0, 0);
        MessageActivity messages = ChatSteps.messagesTab(ChatSteps.mainScreen());
        // sendBox and receiveBox are the labels of the outbox and inbox rows on the Messages tab.
        ChatSayHiToListActivity outbox = ChatSteps.open(messages, "sendBox", ChatSayHiToListActivity.class);
        assertTrue(AppRun.texts(outbox), AppRun.texts(outbox).contains("Fay"));
        ChatSteps.close(outbox);
        AppRun.users().logout();

        ChatSteps.loginWithChat(fay, "fay-pass");
        messages = ChatSteps.messagesTab(ChatSteps.mainScreen());
        ChatSayHiFromListActivity inbox = ChatSteps.open(messages, "receiveBox", ChatSayHiFromListActivity.class);
        // The sender's name can show up some time after the inbox opens, so the test waits up to
        // 15 s.
        AppRun.until(() -> AppRun.texts(inbox).contains("Eve"), 15000);
        String shown = AppRun.texts(inbox);
        // The row must show the fixed greeting text together with the sender's name.
        assertTrue(shown, shown.contains("给你打了个招呼") && shown.contains("Eve"));
        ListView list = ((com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView)
                inbox.findViewById(R.id.chatsayhi_listview)).getRefreshableView();
        int row = -1;
        // Keeps the last position with a non-null item, so positions whose item is null are never
        // chosen.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) != null) {
                row = i;
            }
        }
        // Converts the position to a child index for the clicked view; the position is also passed
        // as the id.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        Intent chat = AppRun.nextStarted(inbox, 5000);
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is started with the partner in the KEY_CHATUSER extra, whose chat user id must
        // be Eve's.
        ChatUserBean partner = (ChatUserBean) chat.getSerializableExtra("KEY_CHATUSER");
        assertEquals(eve.uid, partner.getCurChatUserId());
        // Tapping counts as an answer: the server's greeting from Eve to Fay must be flagged
        // replied.
        assertTrue("answered on the server", AppRun.backend().store().greetings.stream()
                .anyMatch(g -> g.uid.equals(eve.uid) && g.toUid.equals(fay.uid) && g.replied));
    }

    @Test
    public void deletingAGreetingRemovesItFromTheServerAndTheInbox() throws Exception {
        Store.User wes = AppRun.newUser("Wes", "wes-pass");
        Store.User xia = AppRun.newUser("Xia", "xia-pass");
        ChatSteps.loginWithChat(wes, "wes-pass");
        // Same call as in the first test, made by Wes toward Xia before he logs out.
        AppRun.chats().sendSayHi(xia.hxId, wes.uid, xia.uid, "", "Xia", 0, 0);
        AppRun.users().logout();

        ChatSteps.loginWithChat(xia, "xia-pass");
        MessageActivity messages = ChatSteps.messagesTab(ChatSteps.mainScreen());
        ChatSayHiFromListActivity inbox = ChatSteps.open(messages, "receiveBox", ChatSayHiFromListActivity.class);
        assertTrue(AppRun.texts(inbox), AppRun.until(() -> AppRun.texts(inbox).contains("Wes"), 15000));
        ListView list = ((com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView)
                inbox.findViewById(R.id.chatsayhi_listview)).getRefreshableView();
        int row = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) != null) {
                row = i;
            }
        }
        list.getChildAt(row - list.getFirstVisiblePosition()).performLongClick();
        // The long press opens a dialog; its first item is the delete action this test relies on.
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        assertTrue("gone from the inbox", AppRun.until(() -> !AppRun.texts(inbox).contains("Wes"), 10000));
        // No greeting addressed to Xia may remain in the store, whoever sent it.
        for (Store.Greeting g : AppRun.backend().store().greetings) {
            assertTrue("gone from the server", !g.toUid.equals(xia.uid));
        }
    }
}
