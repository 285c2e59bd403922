/*
 * Robolectric tests of giving flowers from each place the app offers it (a fan's profile, a
 * one-to-one chat, a post's input bar, a timeline row, a group chat) and of receiving flowers on
 * one's own post. Each test seeds users and balances in the shared Store, logs in, taps a flower
 * button, then picks the single-flower choice in the popup that MomentSteps.inWindows finds. The
 * checks read both sides: on the backend, the Store's rmb balance, gifts and comments; in the app,
 * the flower count or points it holds for the current user. Payments settle asynchronously, so
 * balances are awaited with AppRun.until before the other checks run.
 */
package com.belrevex.moca.view.flower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrevex.moca.R;
import com.belrevex.moca.model.chat.ChatMsg;
import com.belrevex.moca.model.chat.MessageType;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.ChatSteps;
import com.belrevex.moca.testing.FlowerSteps;
import com.belrevex.moca.testing.GroupSteps;
import com.belrevex.moca.testing.MomentSteps;
import com.belrevex.moca.testing.ProfileSteps;
import com.belrevex.moca.testing.RelationSteps;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.ShareFlowerActivity;
import com.belrevex.moca.view.chat.ChattingActivity;
import com.belrevex.moca.view.notice.FlowerNoticeActivity;
import com.belrevex.moca.view.setting.ExchangeActivity;
import com.belrevex.moca.view.dynamic.DynamicDetailActivity;
import com.belrevex.moca.view.find.FrindRingActivity;
import com.belrevex.moca.view.group.GroupProfileActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Giving flowers (from a profile, a chat, a post, the timeline, a group chat) and getting them on
 * a post, from the app's start on the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowerJobsTest {
    /**
     * The backend's Store, fetched once per class; tests read and write it directly and lock it
     * for writes.
     */
    private static Store store;

    @BeforeClass
    public static void servers() throws Exception {
        store = AppRun.backend().store();
    }

    /** A flower from a fan's profile is paid on the backend and goes out in the chat. */
    @Test
    public void flowerFromAProfile() throws Exception {
        Store.User rose = RelationSteps.user("Rose");
        Store.User me = RelationSteps.user("Giver");
        synchronized (store) {
            // One flower costs 3 rmb here (30 falls to 27 below), so the app first counts ten
            // flowers and nine after the gift.
            me.rmb = 30;
        }
        ChatSteps.loginWithChat(me, "pass");
        // Rose follows me, which makes her reachable through ProfileSteps.fanProfile.
        RelationSteps.follows(rose, me);
        PersonageProfileActivity profile = ProfileSteps.fanProfile(rose);
        profile.findViewById(R.id.flower_lienar).performClick();
        MomentSteps.inWindows(R.id.n_flower_one).performClick();
        // After paying, the profile opens the chat with Rose, where the flower message goes out.
        Intent next = AppRun.nextStarted(profile, 15000);
        assertEquals(ChattingActivity.class.getName(), next.getComponent().getClassName());
        ChattingActivity chat = ChatSteps.show(ChattingActivity.class, next);
        assertTrue("sent", AppRun.until(() -> ChatSteps.allSent(ChatSteps.stored(me.uid, rose.uid)), 15000));
        List<ChatMsg> sent = ChatSteps.stored(me.uid, rose.uid);
        assertEquals(MessageType.FLOWER_MESSAGE, sent.get(sent.size() - 1).getMsgType());
        assertEquals(27, me.rmb);
        Store.Gift gift = store.gifts.get(store.gifts.size() - 1);
        // Sender, receiver and count are joined into one string so a failure shows all three
        // together.
        assertEquals(me.uid + ">" + rose.uid + ":1", gift.from + ">" + gift.to + ":" + gift.count);
        // The app's own count drops to nine, matching the 27 rmb left.
        assertEquals(9, AppRun.users().getCurrentUser().getFlowerCount());
        ChatSteps.close(chat);
    }

    /**
     * In a chat: the input bar's flower button sends a paid flower message; the check then
     * reads the count that gift left: with none left it offers buying and sends nothing.
     */
    @Test
    public void flowerInAChat() throws Exception {
        Store.User me = RelationSteps.user("Talker");
        Store.User dan = RelationSteps.user("Dani");
        // Dani writes first so the chat appears under Dani's name in the messages tab.
        ChatSteps.sendAs(dan, "pass", me, "hello Talker");
        // Exactly one flower's worth, so the first gift brings rmb to 0.
        FlowerSteps.owns(me, 1);
        ChatSteps.loginWithChat(me, "pass");
        ChattingActivity chat = ChatSteps.open(ChatSteps.messagesTab(ChatSteps.mainScreen()), "Dani", ChattingActivity.class);
        chat.findViewById(R.id.flowerButton).performClick();
        MomentSteps.inWindows(R.id.n_flower_one).performClick();
        assertTrue("paid", AppRun.until(() -> me.rmb == 0, 10000));
        // Waits for two stored messages, Dani's greeting and the flower, with the flower at index
        // 1.
        assertTrue("sent", AppRun.until(() -> ChatSteps.stored(me.uid, dan.uid).size() == 2
                && ChatSteps.allSent(ChatSteps.stored(me.uid, dan.uid)), 10000));
        assertEquals(MessageType.FLOWER_MESSAGE, ChatSteps.stored(me.uid, dan.uid).get(1).getMsgType());

        // Marks the request log before the second attempt and hands that mark to
        // offersBuyingInstead.
        int asked = AppRun.backend().requestLog().size();
        chat.findViewById(R.id.flowerButton).performClick();
        MomentSteps.inWindows(R.id.n_flower_one).performClick();
        FlowerSteps.offersBuyingInstead(chat, asked);
        ChatSteps.close(chat);
    }

    /** On a post: a flower from the post screen's input bar becomes a flower comment. */
    @Test
    public void flowerOnAPost() throws Exception {
        Store.User rose = RelationSteps.user("Rosa");
        Store.User me = RelationSteps.user("PostGiver");
        FlowerSteps.owns(me, 5);
        AppRun.login(me.phone, "pass");
        RelationSteps.follows(me, rose);
        Store.Post post = MomentSteps.post(rose, "my garden", rose.uid, "c1", rose.uid, "c2", rose.uid, "c3",
                rose.uid, "c4", rose.uid, "c5", rose.uid, "c6");
        DynamicDetailActivity detail = FlowerSteps.openPost(post);
        detail.findViewById(R.id.flowerButton).performClick();
        MomentSteps.inWindows(R.id.n_flower_one).performClick();
        // Five flowers owned and one given leaves four flowers' worth of rmb.
        assertTrue("paid", AppRun.until(() -> me.rmb == 4 * Store.FLOWER_RMB, 5000));
        // Waits for the app to learn the new count; the assertion below is the one that fails the
        // test if it never does.
        AppRun.until("the app's count", () -> AppRun.users().getCurrentUser().getFlowerCount() == 4, 15000);
        // The newest comment is the flower: from me to Rose, one flower.
        Store.Comment flower = post.comments.get(post.comments.size() - 1);
        assertEquals(me.uid + ">" + rose.uid + ":1", flower.uid + ">" + flower.toUid + ":" + flower.num);
        assertEquals(4, AppRun.users().getCurrentUser().getFlowerCount());
    }

    /** From the timeline: the row's flower button gives one flower (up to ten owned). */
    @Test
    public void flowerFromTheTimeline() throws Exception {
        Store.User rose = RelationSteps.user("Rosie");
        Store.User me = RelationSteps.user("Passer");
        FlowerSteps.owns(me, 3);
        AppRun.login(me.phone, "pass");
        RelationSteps.follows(me, rose);
        Store.Post post = MomentSteps.post(rose, "in bloom");
        FrindRingActivity ring = MomentSteps.ring();
        // The row's comment button opens a popup that carries the flower button.
        FlowerSteps.inRow(ring, "in bloom", R.id.commentButton).performClick();
        MomentSteps.inWindows(R.id.flowerImageButton).performClick();
        assertTrue("paid", AppRun.until(() -> me.rmb == 2 * Store.FLOWER_RMB, 5000));
        AppRun.until("the app's count", () -> AppRun.users().getCurrentUser().getFlowerCount() == 2, 15000);
        // The post had no comments, so the flower comment is the first one.
        assertEquals(1, post.comments.get(0).num);
        assertEquals(2, AppRun.users().getCurrentUser().getFlowerCount());
    }

    /** Flowers on my post: the notice comes over chat, its reply opens the post, my answer
     * to the flower comment earns the points, and their screen leads on to cashing them. */
    @Test
    public void flowersOnMyPostAnsweredForPoints() throws Exception {
        Store.User me = RelationSteps.user("Host");
        Store.User giver = RelationSteps.user("Admirer");
        Store.Post post = MomentSteps.post(me, "my window");
        ChatSteps.loginWithChat(me, "pass");
        MainActivity main = ChatSteps.mainScreen();
        // Two flowers from the admirer on my post; the notice reaches the app over chat, and the
        // app starts the notice screen by itself.
        FlowerSteps.flowersFrom(giver, post, 2);
        Intent noticed = AppRun.nextStarted(main, 15000);
        assertEquals(FlowerNoticeActivity.class.getName(), noticed.getComponent().getClassName());
        // The notice screen is built from the captured intent, because Robolectric only records
        // activity starts.
        FlowerNoticeActivity notice = AppRun.start(FlowerNoticeActivity.class, noticed);
        String shown = AppRun.texts(notice);
        // The notice promises two points for replying to the two flowers.
        assertTrue(shown, shown.contains("Admirer") && shown.contains("送你了2朵鲜花，回复本条信息可得2积分"));

        notice.findViewById(R.id.reply_button).performClick();
        DynamicDetailActivity detail = AppRun.follow(notice, DynamicDetailActivity.class, 5000);
        AppRun.until(() -> AppRun.texts(detail).contains("my window"), 10000);
        assertTrue(AppRun.texts(detail), AppRun.texts(detail).contains("送给2朵花"));
        // Makes the flower comment the reply target, so the answer sent next counts as a reply to
        // the flower.
        FlowerSteps.tapFlowerComment(detail);
        MomentSteps.send(detail, "thank you");
        // The backend credits two points for answering the two-flower comment.
        assertEquals(2, me.integral);
        // After the answer, the post screen moves on to the share screen.
        Intent share = AppRun.nextStarted(detail, 5000);
        assertEquals(ShareFlowerActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(2, AppRun.users().getCurrentUser().getIntegral());
        ShareFlowerActivity earned = AppRun.start(ShareFlowerActivity.class, share);
        assertTrue(AppRun.texts(earned), AppRun.texts(earned).contains("获得2积分"));
        // The next start is read without waiting, because the tap leads straight to the exchange
        // screen.
        earned.findViewById(R.id.in_integer_button).performClick();
        assertEquals(ExchangeActivity.class.getName(),
                shadowOf(earned).getNextStartedActivity().getComponent().getClassName());
    }

    /** In a group: flowers from the group chat's input bar go to the owner, paid on the backend. */
    @Test
    public void flowersInAGroup() throws Exception {
        Store.User owner = GroupSteps.user("Keeper");
        Store.Group g = GroupSteps.group(owner, "Flower Club", 1);
        Store.User me = RelationSteps.user("Member");
        GroupSteps.member(g, me, 0);
        // Five flowers owned; one given leaves four flowers' worth.
        FlowerSteps.owns(me, 5);
        ChatSteps.loginWithChat(me, "pass");
        GroupProfileActivity page = GroupSteps.groupPage("Flower Club");
        page.findViewById(R.id.rbt_group_chat).performClick();
        ChattingActivity chat = ChatSteps.show(ChattingActivity.class, shadowOf(page).getNextStartedActivity());
        chat.findViewById(R.id.flowerButton).performClick();
        MomentSteps.inWindows(R.id.n_flower_one).performClick();
        assertTrue("paid", AppRun.until(() -> me.rmb == 4 * Store.FLOWER_RMB, 10000));
        Store.Gift gift = store.gifts.get(store.gifts.size() - 1);
        // A group flower is paid to the group's owner, and the gift carries the group's id.
        assertEquals(me.uid + ">" + owner.uid + "@" + g.gid, gift.from + ">" + gift.to + "@" + gift.groupId);
        assertTrue("sent", AppRun.until(() -> ChatSteps.allSent(FlowerSteps.groupMessages(me, g)), 10000));
        // The message stored in the group chat has the group flower type, not the one-to-one type.
        assertEquals(MessageType.GROUP_FLOWER_MESSAGE, FlowerSteps.groupMessages(me, g).get(0).getMsgType());
        ChatSteps.close(chat);
    }
}
