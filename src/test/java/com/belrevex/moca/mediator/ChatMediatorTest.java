/*
 * Drives chat end to end through the mediators. Logging in also signs the user in to chat,
 * ChatMediator sends messages, and received messages are kept in SQLite with a conversation record
 * and an unread count. Tests create fresh backend users and wait on the main looper with
 * AppRun.until for the asynchronous sign-in, send results and delivery. They read stored messages
 * back through loadMessages.
 */
package com.belrevex.moca.mediator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrevex.moca.chatSmack.HXChat;
import com.belrevex.moca.model.chat.ChatHistory;
import com.belrevex.moca.model.chat.ChatMsg;
import com.belrevex.moca.model.chat.ChatMsg.FromOrTo;
import com.belrevex.moca.model.chat.ChatMsg.MessageState;
import com.belrevex.moca.model.chat.ChatUserBean;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.easemob.chat.EMChat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Chat through the mediators as the app joins them: UserMediator's login signs in to chat
 * (HXChat over the chat SDK stand-in to prosody, accounts made by the backend stand-in);
 * ChatMediator sends, receives and keeps messages and conversations in SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMediatorTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    private static HXChat hxChat() {
        // The chat service held by the cache manager, cast to HXChat so its own login state can be
        // checked beside the SDK's.
        return (HXChat) MediatorManager.getInstance().getCacheManager().getService(ServiceMediator.IM_CHATTING);
    }

    /**
     * The stored messages between uid and chatUserId, as loadMessages returns them when given the
     * conversation's current count. The tests read conversations of one or two messages.
     */
    private static List<ChatMsg> messages(String uid, String chatUserId) {
        ChatMediator chats = AppRun.chats();
        return chats.loadMessages(uid, chatUserId, chats.getMessageCount(uid, chatUserId, false), 20, false);
    }

    /** Opens a chat with the partner as the chat screen does: his uid, the rest from the backend. */
    private static ChatMediator openChat(String myUid, String partnerUid) throws Exception {
        ChatMediator chats = AppRun.chats();
        // The bean is filled from the backend. The partner's uid is set on it as the current chat
        // user before enterChatting, so later sends go to that partner.
        ChatUserBean partner = chats.getChatUserInfo(myUid, partnerUid);
        partner.setCurChatUserId(partnerUid);
        chats.enterChatting(partner);
        return chats;
    }

    @Test
    public void messageSentByOneUserReachesTheOtherAtHisLogin() throws Exception {
        Store.User alice = AppRun.newUser("Alice", "alice-pass");
        Store.User bob = AppRun.newUser("Bob", "bob-pass");
        // A thread-safe list, since the receive listener can add to it off the test thread while
        // the test reads it.
        List<ChatMsg> shown = new CopyOnWriteArrayList<ChatMsg>();
        AppRun.chats().setMsgReceiveListener(shown::add);

        UserMediator users = AppRun.login(bob.phone, "bob-pass");
        // Waits up to 20 s for both the SDK and HXChat to report a chat login, which can complete
        // after UserMediator.login returns.
        assertTrue("Bob's chat login", AppRun.until(() -> EMChat.getInstance().isLoggedIn() && hxChat().isLoggedIn(), 20000));
        openChat(bob.uid, alice.uid).sendMessage("hello Alice", null);
        // The send result arrives asynchronously, so the stored message must reach SUCESSED before
        // the sender logs out.
        assertTrue("sent", AppRun.until(() -> messages(bob.uid, alice.uid).get(0).getMsgState() == MessageState.SUCESSED, 10000));
        users.logout();
        // Drops anything shown during the sender's session, so only what arrives at the receiver's
        // login is checked.
        shown.clear();

        AppRun.login(alice.phone, "alice-pass");
        // The receiver logs in only after the sender has logged out, so the message is delivered
        // at this login rather than live.
        assertTrue("Alice got nothing", AppRun.until(() -> !shown.isEmpty(), 20000));
        assertEquals("hello Alice", shown.get(0).getContent());
        List<ChatMsg> stored = messages(alice.uid, bob.uid);
        assertEquals(1, stored.size());
        assertEquals("hello Alice", stored.get(0).getContent());
        assertEquals(FromOrTo.FROM_MSG, stored.get(0).getFromOrTo());
        // The delivered message counts as unread until enterChat opens the conversation, which
        // brings the count to 0.
        assertEquals(1, AppRun.chats().getUnreadMsgCount());
        AppRun.chats().enterChat(alice.uid, bob.uid);
        assertEquals(0, AppRun.chats().getUnreadMsgCount());
    }

    @Test
    public void conversationKeepsMessagesAndUnreadCount() throws Exception {
        Store.User carol = AppRun.newUser("Carol", "carol-pass");
        Store.User dave = AppRun.newUser("Dave", "dave-pass");
        AppRun.login(carol.phone, "carol-pass");
        ChatMediator chats = openChat(carol.uid, dave.uid);
        chats.sendMessage("first", null);
        chats.sendMessage("second", null);

        // (a send result moves a message to the newest end, so their order is not fixed)
        Set<String> stored = new HashSet<String>();
        // Every stored message here is outgoing, TO_MSG; contents are collected into a set because
        // their order varies.
        for (ChatMsg m : messages(carol.uid, dave.uid)) {
            assertEquals(FromOrTo.TO_MSG, m.getFromOrTo());
            stored.add(m.getContent());
        }
        assertEquals(new HashSet<String>(Arrays.asList("first", "second")), stored);
        ChatHistory conversation = chats.getChatHistory(carol.uid, dave.uid);
        // The conversation record carries the text of the last message sent and the partner's
        // nickname from the backend.
        assertEquals("second", conversation.getLatestMessage());
        assertEquals("Dave", conversation.getNickName());
        // Messages the user sent leave the unread count at 0.
        assertEquals(0, chats.getUnreadMsgCount());

        // Deleting the history removes the messages and the conversation record, so getChatHistory
        // returns null afterwards.
        chats.deleteChatHistory(carol.uid, dave.uid, false);
        assertEquals(0, chats.getMessageCount(carol.uid, dave.uid, false));
        assertEquals(null, chats.getChatHistory(carol.uid, dave.uid));
    }
}
