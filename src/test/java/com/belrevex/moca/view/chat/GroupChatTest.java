/*
 * Runs a group conversation through logins in turn: Ann writes from the group page, Ben, who was
 * logged out meanwhile, finds the group row on his Messages tab and replies, and Ann receives the
 * reply on her next login. A second test opens the group chat of each of two members and checks
 * what the picture button starts, which differs for the verified member. Every chat is closed and
 * its user logged out before the next login, so one user at a time uses the app.
 */
package com.belrevex.moca.view.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.belrevex.moca.R;
import com.belrevex.moca.model.chat.ChatMsg.MessageState;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.ChatSteps;
import com.belrevex.moca.testing.GroupSteps;
import com.belrevex.moca.view.group.GroupProfileActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A member writes in the group chat from the group's page; another, offline then, reads it from the Messages tab and replies. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    @Test
    public void offlineMemberReadsAndReplies() throws Exception {
        Store.User ann = GroupSteps.user("Ann30");
        Store.User ben = GroupSteps.user("Ben30");
        Store.Group g = GroupSteps.group(ann, "Tea Lovers", 0);
        GroupSteps.member(g, ben, 0);

        ChatSteps.loginWithChat(ann, "pass");
        GroupProfileActivity page = GroupSteps.groupPage("Tea Lovers");
        // The handler is called directly with no view; the chat it starts is taken from the page's
        // started intents and shown.
        page.onEntryGroupChatting(null);
        ChattingActivity chat = ChatSteps.show(ChattingActivity.class,
                org.robolectric.Shadows.shadowOf(page).getNextStartedActivity());
        ((EditText) chat.findViewById(R.id.msgEditText)).setText("tea at five?");
        chat.findViewById(R.id.sendButton).performClick();
        // Waits until every message in Ann's stored group conversation has reached the sent state.
        assertTrue("sent", AppRun.until(() -> ChatSteps.allSent(ChatSteps.storedInGroup(ann.uid, g.gid)), 15000));
        ChatSteps.close(chat);
        AppRun.users().logout();

        ChatSteps.loginWithChat(ben, "pass");
        MessageActivity messages = ChatSteps.messagesTab(ChatSteps.mainScreen());
        // The group conversation is listed under the group id; the wait ends once that row
        // appears, up to 10 s.
        AppRun.until(() -> ChatSteps.rowOf((android.widget.ListView) messages.findViewById(R.id.messageListView),
                g.gid) >= 0, 10000);
        ChattingActivity bens = ChatSteps.open(messages, g.gid, ChattingActivity.class);
        assertTrue(AppRun.texts(bens), AppRun.until(() -> AppRun.texts(bens).contains("tea at five?"), 5000));
        ((EditText) bens.findViewById(R.id.msgEditText)).setText("yes, see you");
        bens.findViewById(R.id.sendButton).performClick();
        // Ben's list already holds Ann's message: wait for the reply itself to be sent
        assertTrue("reply sent", AppRun.until(() -> ChatSteps.storedInGroup(ben.uid, g.gid).stream().anyMatch(m ->
                "yes, see you".equals(m.getContent()) && m.getMsgState() == MessageState.SUCESSED), 15000));
        ChatSteps.close(bens);
        AppRun.users().logout();

        ChatSteps.loginWithChat(ann, "pass");
        // Ann's store already holds her own message, so the wait looks for the reply's text rather
        // than a count.
        assertTrue("Ann got the reply", AppRun.until(() -> ChatSteps.storedInGroup(ann.uid, g.gid).stream()
                .anyMatch(m -> "yes, see you".equals(m.getContent())), 15000));
    }

    /** The group chat of a member who is neither VIP nor verified offers VIP instead of the gallery; a verified one's opens the gallery. */
    @Test
    public void picturesInGroupNeedVipOrVerification() throws Exception {
        Store.User kit = GroupSteps.user("Kit30");
        Store.User vic = GroupSteps.user("Vic30");
        // Vic is made verified under the store's lock, as app requests read the same store while
        // the test runs; only Vic is changed.
        synchronized (AppRun.backend().store()) {
            vic.isAuth = 1;
        }
        Store.Group g = GroupSteps.group(kit, "Quiet Corner", 0);
        GroupSteps.member(g, vic, 0);
        // The same steps run for Kit and then Vic, each logged in alone; only the expected started
        // intent differs.
        for (Store.User u : new Store.User[] { kit, vic }) {
            ChatSteps.loginWithChat(u, "pass");
            GroupProfileActivity page = GroupSteps.groupPage("Quiet Corner");
            page.onEntryGroupChatting(null);
            ChattingActivity chat = ChatSteps.show(ChattingActivity.class,
                    org.robolectric.Shadows.shadowOf(page).getNextStartedActivity());
            chat.findViewById(R.id.moreButton).performClick();
            chat.findViewById(R.id.sendImageView).performClick();
            // The next started intent tells the two cases apart: a component for Kit, an
            // ACTION_PICK action for Vic.
            android.content.Intent next = org.robolectric.Shadows.shadowOf(chat).getNextStartedActivity();
            if (u == kit) {
                assertEquals(com.belrevex.moca.view.setting.profile.OtherProfileDialog.class.getName(),
                        next.getComponent().getClassName());
            } else {
                assertEquals(android.content.Intent.ACTION_PICK, next.getAction());
            }
            ChatSteps.close(chat);
            AppRun.users().logout();
        }
    }
}
