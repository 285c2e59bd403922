package com.belrevex.moca.view.flower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrevex.moca.R;
import com.belrevex.moca.model.chat.ChatMsg;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.ChatSteps;
import com.belrevex.moca.testing.FlowerSteps;
import com.belrevex.moca.testing.MomentSteps;
import com.belrevex.moca.testing.ProfileSteps;
import com.belrevex.moca.testing.RelationSteps;
import com.belrevex.moca.view.dynamic.DynamicDetailActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Rules of giving flowers. */
@RunWith(RobolectricTestRunner.class)
public class FlowerRulesTest {
    private static Store store;

    @BeforeClass
    public static void servers() throws Exception {
        store = AppRun.backend().store();
    }

    /** Without a whole flower (rmb 2 of 3) the profile offers buying instead and sends nothing. */
    @Test
    public void noFlowersLeadToBuying() throws Exception {
        Store.User rose = RelationSteps.user("Ruth");
        Store.User me = RelationSteps.user("Poor");
        synchronized (store) {
            me.rmb = Store.FLOWER_RMB - 1;
        }
        AppRun.login(me.phone, "pass");
        RelationSteps.follows(rose, me);
        PersonageProfileActivity profile = ProfileSteps.fanProfile(rose);
        int asked = AppRun.backend().requestLog().size();
        profile.findViewById(R.id.flower_lienar).performClick();
        FlowerSteps.offersBuyingInstead(profile, asked);
    }

    /** My own post takes no flowers from me: the post screen says so and asks nothing. */
    @Test
    public void noFlowersToMyOwnPost() throws Exception {
        Store.User me = RelationSteps.user("Selfie");
        Store.User friend = RelationSteps.user("Chatty");
        FlowerSteps.owns(me, 5);
        AppRun.login(me.phone, "pass");
        Store.Post post = MomentSteps.post(me, "me again", friend.uid, "a", friend.uid, "b", friend.uid, "c",
                friend.uid, "d", friend.uid, "e", friend.uid, "f");
        DynamicDetailActivity detail = FlowerSteps.openPost(post);
        int asked = AppRun.backend().requestLog().size();
        detail.findViewById(R.id.flowerButton).performClick();
        MomentSteps.inWindows(R.id.n_flower_one).performClick();
        AppRun.settle(500);
        assertEquals("不能给自己送花", ShadowToast.getTextOfLatestToast());
        List<String> after = AppRun.backend().requestLog();
        assertFalse(after.subList(asked, after.size()).contains("moca/moment/addcomment"));
        assertEquals(5 * Store.FLOWER_RMB, me.rmb);
    }

    /**
     * The receiving app keeps a chat flower only when its "rsa_key" opens with the app's public
     * key; the stand-in has no private key to sign with, so the flower is dropped while the text
     * after it arrives.
     */
    @Test
    public void anUnsignedChatFlowerIsDropped() throws Exception {
        Store.User rose = RelationSteps.user("Rhea");
        Store.User giver = RelationSteps.user("Signer");
        FlowerSteps.chatFlowerAs(giver, "pass", rose);
        ChatSteps.sendAs(giver, "pass", rose, "after the flower");
        ChatSteps.loginWithChat(rose, "pass");
        assertTrue("text arrived", AppRun.until(() -> !ChatSteps.stored(rose.uid, giver.uid).isEmpty(), 15000));
        AppRun.settle(1000);
        List<ChatMsg> got = ChatSteps.stored(rose.uid, giver.uid);
        assertEquals(1, got.size());
        assertEquals("after the flower", got.get(0).getContent());
    }
}
