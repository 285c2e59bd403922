package com.belrevex.moca.testing;

import android.content.Intent;
import android.widget.RadioButton;

import com.belrevex.moca.R;
import com.belrevex.moca.chatSmack.HXChat;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.ServiceMediator;
import com.belrevex.moca.model.chat.ChatMsg;
import com.belrevex.moca.model.chat.ChatMsg.MessageState;
import com.belrevex.moca.model.chat.ChatUserBean;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.chat.MessageActivity;
import com.easemob.chat.EMChat;

import java.util.List;

/** Steps shared by the chat tests: the second party's sends, and the route to the Messages tab. */
public final class ChatSteps {
    private ChatSteps() {
    }

    private static HXChat hxChat() {
        return (HXChat) MediatorManager.getInstance().getCacheManager().getService(ServiceMediator.IM_CHATTING);
    }

    /** Logs the user in through the app and waits for his chat login. */
    public static void loginWithChat(Store.User user, String password) throws Exception {
        synchronized (AppRun.backend().store()) {
            // a finished profile: the launcher sends a user without photos to complete it first
            if (user.album.isEmpty()) {
                user.album.add("album/" + user.uid + "/1.jpg");
            }
        }
        AppRun.login(user.phone, password);
        if (!AppRun.until(() -> EMChat.getInstance().isLoggedIn() && hxChat().isLoggedIn(), 20000)) {
            throw new AssertionError("chat login of " + user.nickname + " did not complete");
        }
        // what the server kept for him is on his phone before a screen lists it (the Messages
        // tab's first load does not take a message that is stored while it runs)
        for (String[] kept : keptFor.getOrDefault(user.uid, new java.util.ArrayList<String[]>())) {
            boolean blocked;
            synchronized (AppRun.backend().store()) {
                blocked = AppRun.backend().store().blocked(user.uid, kept[0]);
            }
            if (!blocked) {
                AppRun.until(() -> stored(user.uid, kept[0]).stream().anyMatch(m -> kept[1].equals(m.getContent())), 15000);
            }
        }
        keptFor.remove(user.uid);
    }

    /** Texts that sendAs left on the chat server, by recipient: {sender, text}. */
    private static final java.util.Map<String, List<String[]>> keptFor = new java.util.HashMap<String, List<String[]>>();

    /**
     * The second party: he logs in through the app, sends the texts to the other user as the chat
     * screen does (ChatMediator.sendMessage), and logs out; the server keeps them for the other.
     */
    public static void sendAs(Store.User from, String password, Store.User to, String... texts) throws Exception {
        loginWithChat(from, password);
        ChatMediator chats = AppRun.chats();
        ChatUserBean partner = chats.getChatUserInfo(from.uid, to.uid);
        partner.setCurChatUserId(to.uid);
        chats.enterChatting(partner);
        for (String text : texts) {
            chats.sendMessage(text, null);
            keptFor.computeIfAbsent(to.uid, k -> new java.util.ArrayList<String[]>()).add(new String[] { from.uid, text });
        }
        if (!AppRun.until(() -> allSent(stored(from.uid, to.uid)), 10000)) {
            throw new AssertionError("messages of " + from.nickname + " not sent");
        }
        chats.exitChatting();
        AppRun.users().logout();
    }

    /** The second party sends a picture as the chat screen does (upload, then the chat message). */
    public static void sendPictureAs(Store.User from, String password, Store.User to, java.io.File picture)
            throws Exception {
        loginWithChat(from, password);
        ChatMediator chats = AppRun.chats();
        ChatUserBean partner = chats.getChatUserInfo(from.uid, to.uid);
        partner.setCurChatUserId(to.uid);
        chats.enterChatting(partner);
        ChatMsg msg = chats.createMediaMessage(com.belrevex.moca.model.chat.MessageType.IMAGE_MESSAGE,
                picture.getPath(), null);
        chats.sendMediaMessage(msg, com.belrevex.moca.model.chat.MessageType.IMAGE_MESSAGE, msg.getContent());
        if (!AppRun.until(() -> allSent(stored(from.uid, to.uid)), 10000)) {
            throw new AssertionError("picture of " + from.nickname + " not sent");
        }
        chats.exitChatting();
        AppRun.users().logout();
    }

    public static boolean allSent(List<ChatMsg> messages) {
        if (messages.isEmpty()) {
            return false;
        }
        for (ChatMsg m : messages) {
            if (m.getMsgState() != MessageState.SUCESSED) {
                return false;
            }
        }
        return true;
    }

    /** From the launcher to the main screen, as the logged-in user. */
    public static MainActivity mainScreen() throws Exception {
        return AppRun.mainScreen();
    }

    /** The conversation list's row of the nickname (or reserved id, e.g. "receiveBox"), or -1. */
    public static int rowOf(android.widget.ListView list, String nickname) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof com.belrevex.moca.model.chat.ChatHistory
                    && (nickname.equals(((com.belrevex.moca.model.chat.ChatHistory) item).getNickName())
                    || nickname.equals(((com.belrevex.moca.model.chat.ChatHistory) item).getChatUserId()))) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row of the nickname (or reserved id) on the Messages tab and opens the screen it starts. */
    public static <T extends android.app.Activity> T open(MessageActivity messages, String nickname, Class<T> screen)
            throws Exception {
        android.widget.ListView list = (android.widget.ListView) messages.findViewById(R.id.messageListView);
        AppRun.until(() -> rowOf(list, nickname) >= 0, 15000);
        int row = rowOf(list, nickname);
        if (row < 0) {
            throw new AssertionError("no conversation " + nickname + " in:\n" + AppRun.texts(messages));
        }
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        Intent next = org.robolectric.Shadows.shadowOf(messages).getNextStartedActivity();
        if (next == null || !screen.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the row opened " + next);
        }
        return show(screen, next);
    }

    private static final java.util.Map<android.app.Activity, org.robolectric.android.controller.ActivityController<?>> shown =
            new java.util.HashMap<android.app.Activity, org.robolectric.android.controller.ActivityController<?>>();

    /** Starts the screen as the intent asks (closed again by close). */
    public static <T extends android.app.Activity> T show(Class<T> screen, Intent intent) throws Exception {
        org.robolectric.android.controller.ActivityController<T> controller =
                org.robolectric.Robolectric.buildActivity(screen, intent).setup();
        shown.put(controller.get(), controller);
        AppRun.settle(800);
        return controller.get();
    }

    /** Leaves a screen opened by show: paused, stopped and destroyed, as the back key does. */
    public static void close(android.app.Activity screen) {
        shown.remove(screen).pause().stop().destroy();
        AppRun.idle(100);
    }

    /** A small picture file, as a gallery hands one back. */
    public static java.io.File picture(String name) throws Exception {
        java.io.File file = new java.io.File(System.getProperty("java.io.tmpdir"), name + System.nanoTime() + ".jpg");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The messages stored for the user's group conversation, oldest first. */
    public static List<ChatMsg> storedInGroup(String uid, String groupId) {
        ChatMediator chats = AppRun.chats();
        return chats.loadMessages(uid, groupId, chats.getMessageCount(uid, groupId, true), 100, true);
    }

    /** The messages stored for the user's conversation, oldest first. */
    public static List<ChatMsg> stored(String uid, String chatUserId) {
        ChatMediator chats = AppRun.chats();
        return chats.loadMessages(uid, chatUserId, chats.getMessageCount(uid, chatUserId, false), 100, false);
    }

    /** The Messages tab of the main screen, tapped. */
    public static MessageActivity messagesTab(MainActivity main) throws Exception {
        ((RadioButton) main.findViewById(R.id.radioTabMessage)).performClick();
        AppRun.settle(500);
        return (MessageActivity) main.getCurrentActivity();
    }
}
