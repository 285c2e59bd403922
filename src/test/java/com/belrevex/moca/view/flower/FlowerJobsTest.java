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
import com.belrevex.moca.testing.MomentSteps;
import com.belrevex.moca.testing.ProfileSteps;
import com.belrevex.moca.testing.RelationSteps;
import com.belrevex.moca.view.chat.ChattingActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J34 and J35 from the app's start on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FlowerJobsTest {
    private static Store store;

    @BeforeClass
    public static void servers() throws Exception {
        store = AppRun.backend().store();
    }

    /** J34: a flower from a fan's profile is paid on the backend and goes out in the chat. */
    @Test
    public void flowerFromAProfile() throws Exception {
        Store.User rose = RelationSteps.user("Rose");
        Store.User me = RelationSteps.user("Giver");
        synchronized (store) {
            me.rmb = 30;
        }
        ChatSteps.loginWithChat(me, "pass");
        RelationSteps.follows(rose, me);
        PersonageProfileActivity profile = ProfileSteps.fanProfile(rose);
        profile.findViewById(R.id.flower_lienar).performClick();
        MomentSteps.inWindows(R.id.n_flower_one).performClick();
        AppRun.settle(1000);
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), next.getComponent().getClassName());
        ChattingActivity chat = ChatSteps.show(ChattingActivity.class, next);
        assertTrue("sent", AppRun.until(() -> ChatSteps.allSent(ChatSteps.stored(me.uid, rose.uid)), 15000));
        List<ChatMsg> sent = ChatSteps.stored(me.uid, rose.uid);
        assertEquals(MessageType.FLOWER_MESSAGE, sent.get(sent.size() - 1).getMsgType());
        assertEquals(27, me.rmb);
        Store.Gift gift = store.gifts.get(store.gifts.size() - 1);
        assertEquals(me.uid + ">" + rose.uid + ":1", gift.uid + ">" + gift.toUid + ":" + gift.num);
        assertEquals(9, AppRun.users().getCurrentUser().getFlowerCount());
        ChatSteps.close(chat);
    }
}
