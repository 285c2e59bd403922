package com.belrevex.moca.view.setting.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.ProfileSteps;
import com.belrevex.moca.testing.RelationSteps;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J19, J20, J23 from the app's start on the backend stand-in, logged in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    private static Store store;

    @BeforeClass
    public static void servers() throws Exception {
        store = AppRun.backend().store();
    }

    /** J19: a fan's profile shows the fan; following back makes us friends on the backend. */
    @Test
    public void followFromAnotherUsersProfile() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Store.User me = RelationSteps.loggedIn("Me");
        Store.User eve = RelationSteps.user("Eve");
        synchronized (store) {
            eve.signature = "hello there";
        }
        RelationSteps.follows(eve, me);
        PersonageProfileActivity profile = ProfileSteps.fanProfile(eve);
        String shown = AppRun.texts(profile);
        System.out.println("SHOWN " + shown);
        assertTrue(shown, shown.contains("Eve"));

        profile.findViewById(R.id.fav_lienar).performClick();
        AppRun.settle(500);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(store.mutual(me.uid, eve.uid));
    }
}
