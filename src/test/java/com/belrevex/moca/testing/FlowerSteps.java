package com.belrevex.moca.testing;

import android.app.Activity;
import android.view.View;

import com.belrevex.moca.R;
import com.belrevex.moca.mediator.FriendRingFacade;
import com.belrevex.moca.model.friendRing.TLDynamic;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.view.dynamic.DynamicDetailActivity;
import com.belrevex.moca.view.find.FrindRingActivity;

/** Steps shared by the flower tests: flowers the other party gives, a post opened from the circle. */
public final class FlowerSteps {
    private FlowerSteps() {
    }

    /**
     * The too-few prompt on the screen: 去购买 opens the buy screen, and no flower was asked of the
     * backend (Message/Index) since the request log held asked entries.
     */
    public static void offersBuyingInstead(Activity screen, int asked) throws Exception {
        RelationSteps.tapInDialog("去购买");
        org.junit.Assert.assertEquals(com.belrevex.moca.view.setting.BuyFlowersActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        java.util.List<String> after = AppRun.backend().requestLog();
        org.junit.Assert.assertFalse(after.subList(asked, after.size()).contains("moca/message/index"));
    }

    /** Gives the user rmb for this many flowers on the backend (as a purchase would). */
    public static void owns(Store.User u, int flowers) throws Exception {
        synchronized (AppRun.backend().store()) {
            u.rmb = flowers * Store.FLOWER_RMB;
        }
    }

    /**
     * The other party logs in through the app, gives flowers on the post as the post screen does
     * (FriendRingFacade.sendFlower), and logs out.
     */
    public static void flowersAs(Store.User from, String password, Store.Post post, int num) throws Exception {
        owns(from, num);
        AppRun.login(from.phone, password);
        TLDynamic dynamic = new TLDynamic();
        dynamic.setType(post.type);
        FriendRingFacade ring = AppRun.mediator("FriendRingMediator");
        ring.sendFlower(from.uid, post.did, post.uid, "", num, from.nickname, dynamic);
        AppRun.users().logout();
    }

    /**
     * The other party logs in through the app and gives one flower in the chat as the profile
     * does (ChatMediator.createFlowerMsg, sendFlower, then the chat message), and logs out.
     */
    public static void chatFlowerAs(Store.User from, String password, Store.User to) throws Exception {
        owns(from, 1);
        ChatSteps.loginWithChat(from, password);
        com.belrevex.moca.mediator.ChatMediator chats = AppRun.chats();
        com.belrevex.moca.model.chat.ChatUserBean partner = chats.getChatUserInfo(from.uid, to.uid);
        partner.setCurChatUserId(to.uid);
        chats.enterChatting(partner);
        com.belrevex.moca.model.chat.FlowerMsg flower = chats.createFlowerMsg(1);
        flower.setFlowerType(com.belrevex.moca.view.chatedit.FlowerSendViewDimBg.FlowerType.NORMAL_FLOWER);
        chats.sendMessage(null, chats.sendFlower(flower, "0"));
        if (!AppRun.until(() -> ChatSteps.allSent(ChatSteps.stored(from.uid, to.uid)), 10000)) {
            throw new AssertionError("flower of " + from.nickname + " not sent");
        }
        chats.exitChatting();
        AppRun.users().logout();
    }

    /**
     * The other party gives flowers on the post from his own phone: the backend gets the post
     * screen's request (Moment/AddComment with the flower comment).
     */
    public static void flowersFrom(Store.User from, Store.Post post, int num) throws Exception {
        owns(from, num);
        String form = "uid=" + from.uid + "&did=" + post.did + "&to_uid=" + post.uid
                + "&cid=0&content=%2Fflower%2F&type=" + post.type + "&num=" + num + "&color=1";
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                AppRun.backend().baseUrl() + "moca/Moment/AddComment").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
        if (!body.startsWith("{\"result\":1")) {
            throw new AssertionError("flowers not given: " + body);
        }
    }

    /** The messages stored for the user's chat in the group, oldest first. */
    public static java.util.List<com.belrevex.moca.model.chat.ChatMsg> groupMessages(Store.User u, Store.Group g) {
        com.belrevex.moca.mediator.ChatMediator chats = AppRun.chats();
        return chats.loadMessages(u.uid, g.gid, chats.getMessageCount(u.uid, g.gid, true), 100, true);
    }

    /** Taps the post screen's comment row holding flowers, as a finger does. */
    public static void tapFlowerComment(DynamicDetailActivity detail) {
        TLDynamic dynamic = org.robolectric.util.ReflectionHelpers.getField(detail, "dynamic");
        android.widget.ListView list = (android.widget.ListView) detail.findViewById(R.id.commentsListView);
        for (int ij = 0; ij < dynamic.getComment().size(); ij++) {
            if (dynamic.getComment().get(ij).get(0).getNumber() > 0) {
                int position = dynamic.getComment().size() - ij + 2;
                list.performItemClick(null, position, position);
                return;
            }
        }
        throw new AssertionError("no flower comment on the post screen");
    }

    /** The timeline row showing this text: its view with the id. */
    public static View inRow(Activity screen, String text, int id) {
        View v = MomentSteps.withText(screen, text);
        while (v.getParent() instanceof View && !(v.getParent() instanceof android.widget.ListView)) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    /** Me tab, friend circle, the post's "see all comments" link: the post screen, loaded. */
    public static DynamicDetailActivity openPost(Store.Post post) throws Exception {
        FrindRingActivity ringScreen = MomentSteps.ring();
        View more = MomentSteps.withText(ringScreen, "查看全部" + post.comments.size() + "条评论>>");
        DynamicDetailActivity detail = MomentSteps.follow(ringScreen, MomentSteps.clickable(more), DynamicDetailActivity.class);
        AppRun.until(() -> AppRun.texts(detail).contains(post.content), 10000);
        return detail;
    }
}
