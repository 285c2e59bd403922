/*
 * Runs the app in Robolectric against the stub backend. A post of mine gets two comments from
 * another user, and the friend-circle timeline shows a "2条新消息" banner for them. Tapping the banner
 * opens the comments list. Listing the comments marks both as read in the backend's store. Tapping
 * a comment row opens the post's detail.
 */
package com.belrevex.moca.view.dynamic;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belrevex.moca.stubserver.BackendServer;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.MomentSteps;
import com.belrevex.moca.view.find.FrindRingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Unread comments on my posts, from the friend-circle header, and on to the post. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h4000dp")
public class CommentsTest {
    private static BackendServer backend;

    @BeforeClass
    public static void servers() throws Exception {
        backend = AppRun.backend();
    }

    @Test
    public void unreadCommentsOpenFromTheHeaderAndLeadToThePost() throws Exception {
        Store.User friend = AppRun.newUser("Commenter", "x");
        Store.User me = MomentSteps.loggedIn("Poster");
        // The trailing arguments are (commenter uid, text) pairs, so the post gets two comments,
        // and the banner's count of 2 comes from them.
        Store.Post mine = MomentSteps.post(me, "look at this", friend.uid, "lovely", friend.uid, "really");
        FrindRingActivity ringScreen = MomentSteps.ring();
        AppRun.until(() -> AppRun.texts(ringScreen).contains("look at this"), 10000);
        AppRun.showsText(ringScreen, "2条新消息");

        // The banner is found by the text that counts both unread comments, so the text must match
        // the number of comments made above.
        View banner = MomentSteps.clickable(MomentSteps.withText(ringScreen, "2条新消息"));
        CommentsActivity comments = MomentSteps.follow(ringScreen, banner, CommentsActivity.class);
        AppRun.until(() -> AppRun.texts(comments).contains("lovely"), 10000);
        String shown = AppRun.texts(comments);
        assertTrue(shown, shown.contains("Commenter") && shown.contains("really"));
        // once listed they are read: the backend no longer counts them as new
        AppRun.until(() -> mine.comments.get(0).read && mine.comments.get(1).read, 5000);
        assertTrue(mine.comments.get(0).read && mine.comments.get(1).read);

        MomentSteps.tapRow(comments, "lovely");
        // No view is passed because tapRow has already tapped the row; follow only yields the
        // DynamicDetailActivity that the tap started.
        DynamicDetailActivity detail = MomentSteps.follow(comments, null, DynamicDetailActivity.class);
        AppRun.until(() -> AppRun.texts(detail).contains("look at this"), 10000);
        assertTrue(AppRun.texts(detail).contains("lovely"));
    }
}
