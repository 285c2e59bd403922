package com.belrevex.moca.testing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.util.ClickFilter;
import com.belrevex.moca.view.setting.SettingsActivity;

import org.junit.Assert;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps shared by the relation tests (friends, follows, fans, blacklist). */
public final class RelationSteps {
    private RelationSteps() {
    }

    /** A backend user with a photo in the album (a finished profile), logged in through the app. */
    public static Store.User loggedIn(String nickname) throws Exception {
        Store.User me = user(nickname);
        AppRun.login(me.phone, "pass");
        return me;
    }

    /** A backend user with a photo in the album, password "pass". */
    public static Store.User user(String nickname) throws Exception {
        Store.User u = AppRun.newUser(nickname, "pass");
        Store store = AppRun.backend().store();
        synchronized (store) {
            u.album.add("a" + u.uid + ".jpg");
        }
        return u;
    }

    /** Backend state: from follows to (as Focus/Add does). */
    public static void follows(Store.User from, Store.User to) throws Exception {
        Store store = AppRun.backend().store();
        synchronized (store) {
            store.follow(from.uid, to.uid);
        }
    }

    /** Launcher, main screen, Me tab: the Me screen as the tab shows it. */
    public static SettingsActivity meTab() throws Exception {
        return PaySteps.meTab(AppRun.mainScreen());
    }

    /** Backend state: who blocks whom (as Focus/Add with status 2 does). */
    public static void blocks(Store.User from, Store.User to) throws Exception {
        Store store = AppRun.backend().store();
        synchronized (store) {
            store.block(from.uid, to.uid);
        }
    }

    /** Taps the nearest clickable view that shows this text (the text itself or a row around it). */
    public static void tapText(View root, String text) throws Exception {
        View view = withText(root, text);
        Assert.assertNotNull("no \"" + text + "\" shown", view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        AppRun.idle(ClickFilter.MIN_INTERVAL + 10);
        view.performClick();
        AppRun.settle(300);
    }

    public static void tapText(Activity activity, String text) throws Exception {
        tapText(activity.getWindow().getDecorView(), text);
    }

    /** Taps the button with this text in the dialog shown last. */
    public static void tapInDialog(String text) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Assert.assertNotNull("no dialog shown", dialog);
        tapText(dialog.getWindow().getDecorView(), text);
    }

    /** Taps the view with this id in the dialog shown last. */
    public static void tapInDialog(int id) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Assert.assertNotNull("no dialog shown", dialog);
        AppRun.idle(ClickFilter.MIN_INTERVAL + 10);
        dialog.getWindow().getDecorView().findViewById(id).performClick();
        AppRun.settle(300);
    }

    /** The view showing exactly this text (trimmed), or null. */
    public static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of a view group's children, in order. */
    public static String[] texts(ViewGroup group) {
        String[] out = new String[group.getChildCount()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((TextView) group.getChildAt(i)).getText().toString();
        }
        return out;
    }

    /** The list row (a child of a ListView) showing this text, or null. */
    public static View rowWith(View root, String text) {
        View view = withText(root, text);
        while (view != null && !(view.getParent() instanceof ListView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /** Idles until the screen's list shows a row with this text (its list loads in the background). */
    public static void listed(Activity activity, String text) throws Exception {
        AppRun.until("a row \"" + text + "\"", () -> rowWith(activity.getWindow().getDecorView(), text) != null, 15000);
    }

    /** Taps the list row showing this text, as a finger on it does (the list's item click). */
    public static void tapRow(Activity activity, String text) throws Exception {
        View row = rowWith(activity.getWindow().getDecorView(), text);
        Assert.assertNotNull("no row \"" + text + "\"", row);
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppRun.settle(100);
    }

    /** Asserts the activity started a screen of the given type, starts it and lets it load. */
    public static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        Intent next = AppRun.nextStarted(from, 30000);
        Assert.assertNotNull(from.getClass().getSimpleName() + " started no screen; toast: "
                + ShadowToast.getTextOfLatestToast(), next);
        Assert.assertEquals(type.getName(), next.getComponent().getClassName());
        T started = AppRun.start(type, next);
        AppRun.settle(300);
        return started;
    }
}
