package com.belrevex.moca.testing;


import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.BackendServer;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.view.find.FrindRingActivity;

import java.util.Collections;

/** Friend-circle steps: from the launcher to the Me tab and on to the screens the code opens. */
public final class MomentSteps {
    private MomentSteps() {
    }

    /** The comments the backend holds on the post, "uid>to_uid:content" each. */
    public static java.util.List<String> comments(Store.Post p) throws Exception {
        java.util.List<String> out = new java.util.ArrayList<String>();
        synchronized (AppRun.backend().store()) {
            for (Store.Comment k : p.comments) {
                out.add(k.uid + ">" + k.toUid + ":" + k.content);
            }
        }
        return out;
    }

    /** A dynamic the user wrote with comments (uid, text pairs), stored as the backend stores them. */
    public static Store.Post post(Store.User u, String content, String... commentsBy) throws Exception {
        Store s = AppRun.backend().store();
        synchronized (s) {
            Store.Post p = new Store.Post();
            p.did = s.nextId();
            p.uid = u.uid;
            p.type = 2;
            p.content = content;
            p.time = System.currentTimeMillis();
            s.posts.put(p.did, p);
            for (int i = 0; i < commentsBy.length; i += 2) {
                Store.Comment k = new Store.Comment();
                k.id = s.nextId();
                k.did = p.did;
                k.uid = commentsBy[i];
                // as the app sends a comment: "nickname: text"
                k.content = s.user(k.uid).nickname + ": " + commentsBy[i + 1];
                k.time = System.currentTimeMillis() + i;
                k.read = k.uid.equals(u.uid);
                p.comments.add(k);
            }
            return p;
        }
    }

    /** A backend user with a finished profile, logged in through the app's login. */
    public static Store.User loggedIn(String nickname) throws Exception {
        return RelationSteps.loggedIn(nickname);
    }

    /** Launcher -> main screen -> Me tab; returns the Me tab's activity. */
    public static Activity meTab() throws Exception {
        return RelationSteps.meTab();
    }

    /** Launcher -> main screen -> Me tab -> the friend circle, once it has asked for its timeline. */
    public static FrindRingActivity ring() throws Exception {
        BackendServer backend = AppRun.backend();
        int before = Collections.frequency(backend.requestLog(), "moca/moment/circle");
        Activity meTab = meTab();
        FrindRingActivity ring = follow(meTab, clickable(withText(meTab, meTab.getString(R.string.me_ring))),
                FrindRingActivity.class);
        AppRun.until(() -> Collections.frequency(backend.requestLog(), "moca/moment/circle") > before, 10000);
        android.widget.ListView list = ((com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView)
                ring.findViewById(R.id.ringListView)).getRefreshableView();
        AppRun.until("the circle's timeline", () -> list.getAdapter() != null, 15000);
        return ring;
    }

    /** Clicks the view (if any) and starts the activity that was asked for. */
    public static <T extends Activity> T follow(Activity from, View clicked, Class<T> type) throws Exception {
        if (clicked != null) {
            clicked.performClick();
        }
        Intent next = AppRun.nextStarted(from, 10000);
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + next);
        }
        T screen = AppRun.start(type, next);
        AppRun.settle(300);
        return screen;
    }

    /** The first visible view in the tree showing exactly this text. */
    public static View withText(View root, String text) {
        return withText(root, text, false);
    }

    /** The first visible view showing this text, or, when ending is set, ending with it. */
    public static View withText(View root, String text, boolean ending) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && (ending ? ((TextView) root).getText().toString().endsWith(text)
                : text.contentEquals(((TextView) root).getText()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), text, ending);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    public static View withText(Activity a, String text) {
        View v = withText(a.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + a.getClass().getSimpleName() + ":\n" + AppRun.texts(a));
        }
        return v;
    }

    /** The view with this id in the newest window holding one (a popup over the screen). */
    public static View inWindows(int id) {
        Object global = org.robolectric.util.ReflectionHelpers.callStaticMethod(
                android.view.WindowManagerGlobal.class, "getInstance");
        java.util.List<View> views = org.robolectric.util.ReflectionHelpers.getField(global, "mViews");
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no window shows view " + id);
    }

    /** Taps the list row whose text ends with this, as a finger tap on a list item does. */
    public static void tapRow(Activity a, String text) {
        View shown = withText(a.getWindow().getDecorView(), text, true);
        View row = shown;
        while (row != null && !(row.getParent() instanceof android.widget.ListView)) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        if (row == null) {
            throw new AssertionError("no row ending \"" + text + "\":\n" + AppRun.texts(a));
        }
        android.widget.ListView list = (android.widget.ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Types the text into the screen's input bar (ChatEditViewer), presses send and idles until
     * the answer is handled: the screen shows the text, or a toast tells of a refusal. */
    public static void send(Activity a, String text) throws InterruptedException {
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        ((android.widget.EditText) a.findViewById(R.id.msgEditText)).setText(text);
        a.findViewById(R.id.sendButton).performClick();
        AppRun.until(() -> AppRun.texts(a).contains(text)
                || org.robolectric.shadows.ShadowToast.shownToastCount() > toasts, 15000);
    }

    /** Clicks the nearest clickable ancestor-or-self of the view. */
    public static View clickable(View v) {
        View c = v;
        while (c != null && !c.isClickable()) {
            c = c.getParent() instanceof View ? (View) c.getParent() : null;
        }
        return c == null ? v : c;
    }
}
