/*
 * Checks against the shared stub backend that a logged-in user's friend-circle timeline lists that
 * user's own posts and followed users' posts with their comments. Posts by users not followed must
 * not appear.
 */
package com.belrevex.moca.view.dynamic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.belrevex.moca.stubserver.BackendServer;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.MomentSteps;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The friend circle from the Me tab: its timeline, and a post opened from it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h4000dp")
public class FriendCircleTest {
    private static BackendServer backend;

    @BeforeClass
    public static void servers() throws Exception {
        backend = AppRun.backend();
    }

    /** My posts and those of whom I follow, with their comments; not a stranger's. */
    @Test
    public void timelineShowsOwnAndFollowedPosts() throws Exception {
        Store.User friend = AppRun.newUser("Friendly", "x");
        Store.User stranger = AppRun.newUser("Stranger", "x");
        Store.User me = MomentSteps.loggedIn("Ringer");
        // Only the friend is followed; the stranger's post is there to show that authors not
        // followed are left out.
        backend.store().follow(me.uid, friend.uid);
        MomentSteps.post(stranger, "stranger text");
        MomentSteps.post(friend, "friend text", me.uid, "nice one");
        MomentSteps.post(me, "my own text");
        String shown = AppRun.texts(MomentSteps.ring());
        assertTrue(shown, shown.contains("my own text"));
        assertTrue(shown, shown.contains("friend text") && shown.contains("Friendly") && shown.contains("nice one"));
        // My post is made last, so it is expected above the friend's earlier one.
        assertTrue(shown, shown.indexOf("my own text") < shown.indexOf("friend text"));
        assertFalse(shown, shown.contains("stranger text"));
    }
}
