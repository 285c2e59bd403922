/*
 * Replaces LocalActivityManager under Robolectric so that each tab's activity is run by an
 * ActivityController rather than the platform's launch path. It keeps three pieces of state: the
 * parent activity from the constructor, one controller per tab id in start order, and the id of
 * the tab now shown. startActivity builds, creates and resumes a new id's activity with its parent
 * set, brings back one already started, and pauses the tab it replaces. The dispatch methods pass
 * the parent's resume and pause to the current tab only and its stop to every started tab, while
 * create, state saving and destroy do nothing. The nested classes are empty shadows registered on
 * the tab classes.
 */
package com.belrevex.moca.testing;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Robolectric (the app's host here) fakes TabHost and TabActivity with shadows that never show a
 * tab's content, and cannot launch embedded activities on SDK 35 (ActivityThread.startActivityNow
 * needs services it does not fake). These shadows let the real TabHost, TabSpec, ActivityGroup and
 * TabActivity run, and launch each tab's activity through Robolectric's ActivityController, with
 * the tab host's activity as its parent, its lifecycle kept in step with the parent's.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
    /** The real TabHost. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** The real TabSpec. */
    @Implements(className = "android.widget.TabHost$TabSpec")
    public static class RealTabSpec {
    }

    /** The real ActivityGroup. */
    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    /** The real TabActivity. */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    /**
     * Controllers by tab id, in the order the ids were first started, so dispatchStop visits them
     * in that order; entries go away only in removeAllActivities.
     */
    private final Map<String, ActivityController<? extends Activity>> started =
            new LinkedHashMap<String, ActivityController<? extends Activity>>();
    /**
     * Set as mParent on each embedded activity, so the platform sends that activity's
     * startActivity calls through this parent.
     */
    private Activity parent;
    /**
     * Id of the tab last shown; null before the first startActivity and after removeAllActivities.
     */
    private String currentId;

    /**
     * singleMode is ignored; only the parent is kept.
     */
    @Implementation
    protected void __constructor__(Activity parent, boolean singleMode) {
        this.parent = parent;
    }

    /**
     * Trace with ids "a", "b", "a": the first call builds and resumes a. The second builds b, then
     * pauses a. The third finds a's controller with an id other than the current "b", so it
     * delivers the intent and resumes a, then pauses b. Asking again for the current id re-runs
     * nothing and returns the same window.
     */
    @Implementation
    protected Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> controller = started.get(id);
        if (controller == null) {
            controller = Robolectric.buildActivity(activityClass(intent), intent);
            // Set before create, so the activity is already embedded while its lifecycle runs.
            ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", parent);
            started.put(id, controller);
            controller.create().start().postCreate(null).resume();
        } else if (!id.equals(currentId)) {
            controller.newIntent(intent);
            controller.resume();
        }
        // The old tab is paused only after the new one is resumed.
        if (currentId != null && !currentId.equals(id)) {
            started.get(currentId).pause();
        }
        currentId = id;
        return controller.get().getWindow();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    protected Activity getCurrentActivity() {
        // Null until some tab has been started.
        return currentId == null ? null : started.get(currentId).get();
    }

    @Implementation
    protected String getCurrentId() {
        return currentId;
    }

    /**
     * Null for an id that was never started.
     */
    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> controller = started.get(id);
        return controller == null ? null : controller.get();
    }

    /**
     * Nothing to do: startActivity creates each tab's activity itself.
     */
    @Implementation
    protected void dispatchCreate(Bundle state) {
    }

    /**
     * Returns null, so no tab state is saved along with the parent's.
     */
    @Implementation
    protected Bundle saveInstanceState() {
        return null;
    }

    @Implementation
    protected void dispatchResume() {
        if (currentId != null) {
            started.get(currentId).resume();
        }
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        if (currentId != null) {
            started.get(currentId).pause();
        }
    }

    /**
     * Stops every started tab, including paused ones, not just the current tab.
     */
    @Implementation
    protected void dispatchStop() {
        for (ActivityController<? extends Activity> controller : started.values()) {
            controller.stop();
        }
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
    }

    /**
     * Forgets the controllers without pausing, stopping or destroying them, so the next
     * startActivity for any id builds a fresh activity.
     */
    @Implementation
    protected void removeAllActivities() {
        started.clear();
        currentId = null;
    }
}
