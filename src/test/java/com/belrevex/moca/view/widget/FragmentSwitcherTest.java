/*
 * Starts the nearby tab in touch mode and finds, among the fragment manager's fragments, the one
 * whose view is a direct child of the switcher. It then checks that this page is a resumed
 * NearbyFragment, that the switcher holds only that one child and that the nearby list inside it
 * is shown.
 */
package com.belrevex.moca.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belrevex.moca.R;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.view.find.FindSwichActivity;
import com.belrevex.moca.view.find.NearbyFragment;
import com.belrevex.moca.view.widget.fragmentswicher.FragmentSwitcher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The nearby tab (FindSwichActivity) shows its page through its FragmentSwitcher. */
@RunWith(RobolectricTestRunner.class)
public class FragmentSwitcherTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    @Test
    public void nearbyTabShowsTheRequestedPage() throws Exception {
        // Set before the activity starts, so that the screen is built in touch mode.
        AppRun.touchMode();
        FindSwichActivity find = AppRun.start(FindSwichActivity.class, new Intent());
        AppRun.settle(500);
        FragmentSwitcher switcher = (FragmentSwitcher) find.findViewById(R.id.fragmentswicher_layout);
        Fragment page = null;
        for (Fragment fragment : find.getSupportFragmentManager().getFragments()) {
            // Only a fragment whose root view hangs directly under the switcher counts; if several
            // matched, the loop would keep the last one.
            if (fragment.getView() != null && fragment.getView().getParent() == switcher) {
                page = fragment;
            }
        }
        assertNotNull("a page is shown in the switcher", page);
        assertTrue(page instanceof NearbyFragment);
        assertTrue(page.isResumed());
        // A single child means the switcher shows no other page beside the nearby one.
        assertEquals(1, switcher.getChildCount());
        View list = switcher.findViewById(R.id.list_find_nearby);
        assertTrue("the nearby list is shown", list != null && list.isShown());
    }
}
