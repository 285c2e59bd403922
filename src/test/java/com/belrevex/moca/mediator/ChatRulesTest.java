/*
 * Checks three chat edge cases through ChatMediator. Messages from a sender the receiver has
 * blocked on the backend are discarded when they arrive. A text sent after the chat SDK has signed
 * out is stored as FAILED. An image whose upload the backend rejects is stored as FAILED, and its
 * send throws MCException. ChatSteps sends messages as other users and reads stored messages, and
 * each test logs out at its end so the next test's user starts signed out.
 */
package com.belrevex.moca.mediator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrevex.moca.model.chat.ChatMsg;
import com.belrevex.moca.model.chat.ChatMsg.MessageState;
import com.belrevex.moca.model.chat.ChatUserBean;
import com.belrevex.moca.model.chat.MessageType;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.ChatSteps;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of chatting: blacklisted senders, a lost chat connection, a refused upload. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    /**
     * Opens the conversation as the chat screen does: the partner's profile comes from the
     * backend, and the partner's uid is set as the current chat user before enterChatting.
     */
    private static ChatMediator openChat(Store.User me, Store.User partner) throws Exception {
        ChatMediator chats = AppRun.chats();
        ChatUserBean bean = chats.getChatUserInfo(me.uid, partner.uid);
        bean.setCurChatUserId(partner.uid);
        chats.enterChatting(bean);
        return chats;
    }

    @Test
    public void messagesOfABlacklistedSenderAreDropped() throws Exception {
        Store.User nia = AppRun.newUser("Nia", "nia-pass");
        Store.User ole = AppRun.newUser("Ole", "ole-pass");
        Store.User pam = AppRun.newUser("Pam", "pam-pass");
        // Both messages are sent while the receiver is offline and the block is added afterwards,
        // so the blocked one must be dropped when it reaches the receiver.
        ChatSteps.sendAs(ole, "ole-pass", nia, "let me in");
        ChatSteps.sendAs(pam, "pam-pass", nia, "hello Nia");
        AppRun.backend().store().block(nia.uid, ole.uid);

        ChatSteps.loginWithChat(nia, "nia-pass");
        // Waits for the allowed message, then idles 500 ms more so a blocked message would have
        // had time to arrive before the zero checks.
        assertTrue("Pam's message kept", AppRun.until(() -> ChatSteps.stored(nia.uid, pam.uid).size() == 1, 15000));
        AppRun.settle(500);
        assertEquals(0, AppRun.chats().getMessageCount(nia.uid, ole.uid, false));
        assertNull(AppRun.chats().getChatHistory(nia.uid, ole.uid));
        AppRun.users().logout();
    }

    @Test
    public void textSentWithoutChatConnectionIsKeptAsFailed() throws Exception {
        Store.User quinn = AppRun.newUser("Quinn", "quinn-pass");
        Store.User rex = AppRun.newUser("Rex", "rex-pass");
        ChatSteps.loginWithChat(quinn, "quinn-pass");
        // Signs out of the chat SDK alone; the app's own login is left in place, as when the chat
        // connection is lost.
        EMChatManager.getInstance().logout(null);
        assertTrue(AppRun.until(() -> !EMChat.getInstance().isLoggedIn(), 5000));

        // The message is checked right after sendMessage returns, so it must already be stored as
        // FAILED by then.
        openChat(quinn, rex).sendMessage("anyone?", null);
        List<ChatMsg> stored = ChatSteps.stored(quinn.uid, rex.uid);
        assertEquals(1, stored.size());
        assertEquals(MessageState.FAILED, stored.get(0).getMsgState());
        AppRun.users().logout();
    }

    @Test
    public void pictureWhoseUploadTheServerRefusesIsKeptAsFailed() throws Exception {
        Store.User sam = AppRun.newUser("Sam", "sam-pass");
        Store.User tia = AppRun.newUser("Tia", "tia-pass");
        ChatSteps.loginWithChat(sam, "sam-pass");
        ChatMediator chats = openChat(sam, tia);
        // Queues a failed reply with result -1 for the next upload request, so the image upload is
        // refused.
        AppRun.backend().answerOnce("moca/Dynamic/uploadFile", "{\"result\":-1,\"data\":\"\"}");

        ChatMsg msg = chats.createMediaMessage(MessageType.IMAGE_MESSAGE, ChatSteps.picture("sam").getPath(), null);
        try {
            // The refused upload must surface as an MCException; returning normally reaches the
            // AssertionError.
            chats.sendMediaMessage(msg, MessageType.IMAGE_MESSAGE, msg.getContent());
            throw new AssertionError("the refused upload was not reported");
        } catch (com.belrevex.moca.core.MCException expected) {
            // the chat screen shows the error
        }
        // The refused image is still kept, as one IMAGE_MESSAGE entry in FAILED state.
        List<ChatMsg> stored = ChatSteps.stored(sam.uid, tia.uid);
        assertEquals(1, stored.size());
        assertEquals(MessageType.IMAGE_MESSAGE, stored.get(0).getMsgType());
        assertEquals(MessageState.FAILED, stored.get(0).getMsgState());
        AppRun.users().logout();
    }
}
