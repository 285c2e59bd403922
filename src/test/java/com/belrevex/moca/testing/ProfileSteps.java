package com.belrevex.moca.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belrevex.moca.R;
import com.belrevex.moca.util.ClickFilter;

import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.view.chat.ChattingReportActivity;
import com.belrevex.moca.view.setting.SettingsActivity;
import com.belrevex.moca.view.setting.friends.FansActivity;
import com.belrevex.moca.view.setting.profile.EditInputActivity;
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
        handBack(from, started, menu);
    }

    /** The started screen finished: its result goes back to the screen that started it. */
    public static void handBack(Activity from, Intent started, Activity child) throws Exception {
        org.junit.Assert.assertTrue(child.getClass().getSimpleName() + " stays open", child.isFinishing());
        shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppRun.settle(800);
    }

    /** Taps the nearest clickable view at or around this one, as a finger on it does. */
    public static void tap(View view) throws Exception {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        AppRun.idle(ClickFilter.MIN_INTERVAL + 10);
        view.performClick();
        AppRun.settle(300);
    }

    /** Launcher, main screen, Me tab, my summary row: my own profile page, loaded. */
    public static PersonageProfileActivity myProfile() throws Exception {
        SettingsActivity meTab = RelationSteps.meTab();
        tap(meTab.findViewById(R.id.avatarImageView));
        PersonageProfileActivity profile = RelationSteps.open(meTab, PersonageProfileActivity.class);
        AppRun.settle(800);
        return profile;
    }

    /** The text editor the screen opened (EditInputActivity): types the text, saves, hands back. */
    public static void typeAndSave(Activity from, String text) throws Exception {
        Intent started = shadowOf(from).peekNextStartedActivityForResult().intent;
        EditInputActivity editor = RelationSteps.open(from, EditInputActivity.class);
        ((EditText) editor.findViewById(R.id.et_signature)).setText(text);
        tap(editor.findViewById(R.id.edit_input_save));
        handBack(from, started, editor);
    }
}
