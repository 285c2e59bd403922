package com.belrevex.moca.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.view.chat.ChattingReportActivity;
import com.belrevex.moca.view.setting.SettingsActivity;
import com.belrevex.moca.view.setting.friends.FansActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;

/** Steps of the profile jobs (another user's profile, my own profile, videos). */
public final class ProfileSteps {
    private ProfileSteps() {
    }

    /** Launcher, main screen, Me tab, fans list, the fan's row: the fan's profile, loaded. */
    public static PersonageProfileActivity fanProfile(Store.User fan) throws Exception {
        SettingsActivity meTab = RelationSteps.meTab();
        RelationSteps.tapText(meTab, "粉丝");
        FansActivity fans = RelationSteps.open(meTab, FansActivity.class);
        AppRun.settle(500);
        RelationSteps.tapRow(fans, fan.nickname);
        PersonageProfileActivity profile = RelationSteps.open(fans, PersonageProfileActivity.class);
        AppRun.settle(800);
        return profile;
    }

    /** The report menu the screen opened (ChattingReportActivity): taps the choice with this text
     * and hands its result back to the screen, as the system does when the menu finishes. */
    public static void reportMenu(Activity from, String choice) throws Exception {
        Intent started = shadowOf(from).peekNextStartedActivityForResult().intent;
        ChattingReportActivity menu = RelationSteps.open(from, ChattingReportActivity.class);
        RelationSteps.tapText(menu, choice);
        org.junit.Assert.assertTrue("the menu stays open", menu.isFinishing());
        shadowOf(from).receiveResult(started, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        AppRun.settle(800);
    }
}
