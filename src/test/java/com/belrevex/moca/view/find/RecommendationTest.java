/*
 * Checks the recommendation cards fragment against the stub backend. cardsShowing hosts the
 * fragment in a bare FragmentActivity, and tapTopCard taps the centre of the card stack. Cards
 * show only nearby people of the filtered gender, and the top card opens its photo profile. A like
 * reaches the store's grades once the host pauses. A mutual like opens the match screen over the
 * main screen. A flower sent from the photo profile is stored as a gift and opens the chat. Each
 * test seeds users 0.001 degrees of latitude from the phone, signs in and then builds the host.
 */
package com.belrevex.moca.view.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.ChatSteps;
import com.belrevex.moca.testing.DiscoverSteps;
import com.belrevex.moca.testing.EventSteps;
import com.belrevex.moca.testing.FlowerSteps;
import com.belrevex.moca.testing.RelationSteps;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.chat.ChattingActivity;
import com.belrevex.moca.view.setting.profile.PhotoProfileActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The recommendation cards (a fragment no screen hosts: here a plain host activity) show
 * nearby people of the filtered gender; a card opens its photo profile; a like goes to the server
 * when the page is left.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendationTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    @Test
    public void likedCardIsSentWhenThePageIsLeft() throws Exception {
        double[] at = DiscoverSteps.place();
        Store.User me = DiscoverSteps.user("Chooser", 1, 0, 0);
        Store.User cara = DiscoverSteps.user("Cara", 0, at[0] + 0.001, at[1]);
        cara.avatar = AppRun.backend().baseUrl() + "avatar/cara.jpg";
        // Carl, of the other gender, must not get a card.
        DiscoverSteps.user("Carl", 1, at[0] + 0.001, at[1]);
        DiscoverSteps.phoneAt(at[0], at[1]);
        DiscoverSteps.mainScreenAs(me);
        ActivityController<FragmentActivity> host = cardsShowing("Cara");
        assertTrue(AppRun.texts(host.get()), !AppRun.texts(host.get()).contains("Carl"));
        tapTopCard(host);
        PhotoProfileActivity profile = DiscoverSteps.follow(host.get(), PhotoProfileActivity.class);
        assertTrue(AppRun.texts(profile), AppRun.texts(profile).contains("Cara"));
        // The profile is finished before the cards are used again.
        profile.finish();

        // The right button likes the top card, Cara's.
        host.get().findViewById(R.id.iv_right).performClick();
        AppRun.settle(1500);
        // The like is only expected after the pause; grades then map my uid to Cara's uid with
        // TRUE.
        host.pause();
        Store store = AppRun.backend().store();
        assertTrue("no grade sent", AppRun.until(() -> store.grades.containsKey(me.uid), 10000));
        assertEquals(Boolean.TRUE, store.grades.get(me.uid).get(cara.uid));
    }

    /**
     * The match: Dana liked me before; I like her on her photo profile; when the like reaches
     * the server, its match message opens the match screen over the main screen, with her.
     */
    @Test
    public void likingOneWhoLikedMeOpensTheMatchScreen() throws Exception {
        double[] at = DiscoverSteps.place();
        Store.User me = DiscoverSteps.user("Matcher", 1, 0, 0);
        Store.User dana = DiscoverSteps.user("Dana", 0, at[0] + 0.001, at[1]);
        dana.avatar = AppRun.backend().baseUrl() + "avatar/dana.jpg";
        Store store = AppRun.backend().store();
        synchronized (store) {
            // Dana's like of me is written straight into grades, so my like completes the match.
            store.grades.computeIfAbsent(dana.uid, k -> new java.util.LinkedHashMap<>()).put(me.uid, Boolean.TRUE);
        }
        DiscoverSteps.phoneAt(at[0], at[1]);
        // Signs in with chat, through which the match message arrives.
        ChatSteps.loginWithChat(me, "pass");
        MainActivity main = ChatSteps.mainScreen();
        ActivityController<FragmentActivity> host = cardsShowing("Dana");
        tapTopCard(host);
        // pick runs the action on the photo profile the card tap started.
        EventSteps.pick(host.get(), PhotoProfileActivity.class, p -> p.findViewById(R.id.rec_like).performClick());
        // Waits until the liked card has left the stack before pausing the host.
        AppRun.until("the liked card swiped", () -> !AppRun.texts(host.get()).contains("Dana"), 15000);
        host.pause();

        Intent match = AppRun.nextStarted(main, 15000);
        if (match != null && match.getComponent().getClassName().equals(PhotoProfileActivity.class.getName())) {
            match = AppRun.nextStarted(main, 15000); // (the profile opened above)
        }
        assertEquals(String.valueOf(match), SendFlowerActivity.class.getName(), match.getComponent().getClassName());
        // Starts the match screen from its intent so its content can be read.
        SendFlowerActivity screen = AppRun.start(SendFlowerActivity.class, match);
        assertTrue(AppRun.texts(screen), AppRun.texts(screen).contains("Dana") && AppRun.texts(screen).contains("Matcher"));
        RelationSteps.tapText(screen, screen.getString(R.string.send_flower_talk));
        assertTrue(screen.isFinishing());
        // The talk action finishes the match screen with result 1003.
        assertEquals(1003, shadowOf(screen).getResultCode());
    }

    /** 送花 on a card's photo profile (result 1003) gives her a flower and opens the chat with her. */
    @Test
    public void flowerOnThePhotoProfileGoesToTheCardAndOpensTheChat() throws Exception {
        double[] at = DiscoverSteps.place();
        Store.User me = DiscoverSteps.user("Giver", 1, 0, 0);
        Store.User ella = DiscoverSteps.user("Ella", 0, at[0] + 0.001, at[1]);
        ella.avatar = AppRun.backend().baseUrl() + "avatar/ella.jpg";
        // Five flowers are owned, so one can be given.
        FlowerSteps.owns(me, 5);
        DiscoverSteps.phoneAt(at[0], at[1]);
        ChatSteps.loginWithChat(me, "pass");
        ChatSteps.mainScreen();
        ActivityController<FragmentActivity> host = cardsShowing("Ella");
        tapTopCard(host);
        EventSteps.pick(host.get(), PhotoProfileActivity.class, p -> p.findViewById(R.id.rec_flower).performClick());
        // the chat opens over the profile (the latest screen started)
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), AppRun.until(() ->
                shadowOf(host.get()).peekNextStartedActivity().getComponent().getClassName()
                        .equals(ChattingActivity.class.getName()), 15000));
        Store.Gift gift = AppRun.backend().store().gifts.get(AppRun.backend().store().gifts.size() - 1);
        // The newest gift must be from me to her with count 1, compared as from>to:count.
        assertEquals(me.uid + ">" + ella.uid + ":1", gift.from + ">" + gift.to + ":" + gift.count);
    }

    /** The cards in a plain host activity, loaded until they show the nickname. */
    private static ActivityController<FragmentActivity> cardsShowing(String nickname) throws Exception {
        // setup runs the host through create, start and resume before the fragment is added.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new RecommendationFragment()).commitNow();
        // Fails with the screen text if the nickname does not show within 15 s.
        assertTrue(AppRun.texts(host.get()), AppRun.until(() -> AppRun.texts(host.get()).contains(nickname), 15000));
        return host;
    }

    /** A tap on the top card, which opens its photo profile. */
    private static void tapTopCard(ActivityController<FragmentActivity> host) {
        android.view.View stack = host.get().findViewById(R.id.mCardStack);
        // Taps the stack's centre; its width and height are set once the host has laid it out.
        AppRun.tap(stack, stack.getWidth() / 2f, stack.getHeight() / 2f);
    }
}
