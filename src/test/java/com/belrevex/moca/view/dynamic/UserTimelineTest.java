/*
 * Checks that tapping my own avatar beside one of my comments under a friend's post opens my
 * timeline, and that the timeline's header button lists comments left on my posts. It runs under
 * Robolectric against the stub backend. The backend is fetched once in servers, and the test edits
 * its store directly before any screen loads. Each screen is reached from the previous one with
 * MomentSteps.follow. AppRun.until waits for the asynchronous text before each assertion. The
 * 4000dp height qualifier gives list screens room to lay out many rows at once.
 */
package com.belrevex.moca.view.dynamic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belrevex.moca.R;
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

/** One user's timeline, reached by tapping my own avatar on my comment under a post; the all-comments list from its header. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h4000dp")
public class UserTimelineTest {
    /**
     * Set once in servers and used by the test to seed relations straight into the backend's
     * store.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void servers() throws Exception {
        backend = AppRun.backend();
    }

    @Test
    public void ownAvatarOnACommentOpensMyTimeline() throws Exception {
        Store.User friend = AppRun.newUser("Friendly", "x");
        Store.User me = MomentSteps.loggedIn("Walker");
        // The follow is written into the store before any screen opens, so the first load already
        // sees it.
        backend.store().follow(me.uid, friend.uid);
        // My own post, carrying one comment "woof" by friend; the timeline and the all-comments
        // list must both show it later.
        Store.Post mine = MomentSteps.post(me, "walked the dog", friend.uid, "woof");
        // Marking it read makes the final check prove that read comments are listed, not only
        // unread ones.
        mine.comments.get(0).read = true;
        // Six comments of mine, m1 to m6, on friend's post, so the ring shows the view-all link
        // with the count 6 and the last comment is reached on the detail screen.
        Store.Post post = MomentSteps.post(friend, "friend text", me.uid, "m1", me.uid, "m2", me.uid, "m3",
                me.uid, "m4", me.uid, "m5", me.uid, "m6");
        FrindRingActivity ringScreen = MomentSteps.ring();
        AppRun.until(() -> AppRun.texts(ringScreen).contains("friend text"), 10000);
        AppRun.showsText(ringScreen, "查看全部6条评论>>");
        View more = MomentSteps.withText(ringScreen, "查看全部6条评论>>");
        DynamicDetailActivity detail = MomentSteps.follow(ringScreen, MomentSteps.clickable(more), DynamicDetailActivity.class);
        AppRun.until(() -> AppRun.texts(detail).contains("m6"), 10000);

        // Looks up the m6 text across the whole window; its parent is the comment row whose avatar
        // is tapped next.
        View row = MomentSteps.withText(detail.getWindow().getDecorView(), "m6", true);
        View avatar = ((View) row.getParent()).findViewById(R.id.img_commentAvatar);
        // m6 is my comment, so its avatar leads to my own timeline, not friend's.
        DynamicTimelineActivity timeline = MomentSteps.follow(detail, avatar, DynamicTimelineActivity.class);
        AppRun.until(() -> AppRun.texts(timeline).contains("walked the dog"), 10000);
        String shown = AppRun.texts(timeline);
        assertTrue(shown, shown.contains("walked the dog"));
        // Friend's post must be absent: only the timeline owner's posts belong here.
        assertFalse(shown, shown.contains("friend text"));
        assertFalse(timeline.findViewById(R.id.button_del).isShown()); // published: no delete/resend

        // the all-comments list: every comment left on my posts, read ones too
        CommentsActivity all = MomentSteps.follow(timeline, timeline.findViewById(R.id.commentsImageButton), CommentsActivity.class);
        AppRun.until(() -> AppRun.texts(all).contains("woof"), 10000);
        // Both the comment text and the commenter's nickname must show, so the list names who left
        // each comment.
        assertTrue(AppRun.texts(all), AppRun.texts(all).contains("woof") && AppRun.texts(all).contains("Friendly"));
    }
}
