package com.belrevex.moca.testing;

import com.belrevex.moca.stubserver.Store;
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
}
