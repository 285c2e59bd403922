/*
 * Checks the shared base screen and the PaoDao overlay through one real screen that uses them,
 * driving a WebviewActivity with Robolectric's ActivityController. Whether the app counts as in
 * front is set through the shadow ActivityManager's process list before each lifecycle change, and
 * the overlay's view is reached through the static PaoDaoWindow.contentLayout. The statics of
 * PaoDaoWindow and MainApplication are reset before each test so one test's overlay cannot leak
 * into the next.
 */
package com.belrevex.moca.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.paodao.PaoDaoWindow;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.view.webview.WebviewActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/**
 * The Runway base under a screen that uses it (WebviewActivity): the screen's view sits under the
 * shared title bar, and the PaoDao overlay line shows while the app is in front and goes when it
 * leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class RunwayScreenTest {
    /**
     * Address of the stub backend, so the screen's page loads from the test server.
     */
    private static String base;

    @BeforeClass
    public static void servers() throws Exception {
        base = "http://127.0.0.1:" + AppRun.backend().port();
    }

    @Before
    public void freshProcess() {
        // Each test is a new start of the app; the overlay's statics belong to the last one.
        PaoDaoWindow.release();
        // Cleared after release because the test asserts on this field being null or set.
        PaoDaoWindow.contentLayout = null;
        MainApplication.isPaoDaoShown = false;
    }

    /**
     * Lists a single process for this package, foreground or cached, as the state the overlay sees
     * when the screen changes.
     */
    private static void appInFront(boolean front) {
        ActivityManager manager = (ActivityManager) MainApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = MainApplication.appContext.getPackageName();
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(manager).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void screenShowsItsTitleAndTheOverlayComesAndGoesWithTheApp() {
        Intent intent = new Intent().putExtra("url", base + "/agreement.html").putExtra("title", "用户协议");
        // setup runs create, start and resume and makes the view visible.
        ActivityController<WebviewActivity> controller = Robolectric.buildActivity(WebviewActivity.class, intent).setup();
        WebviewActivity screen = controller.get();
        AppRun.idle(100);

        assertEquals("用户协议", ((TextView) screen.findViewById(R.id.tv_middle)).getText().toString());
        assertTrue(screen.findViewById(R.id.ll_title_style1).isShown());
        assertTrue("the screen's page sits under the title", screen.findViewById(R.id.webview).isShown());

        View line = PaoDaoWindow.contentLayout;
        assertNotNull("the overlay line is shown", line);
        assertTrue(line.isAttachedToWindow());
        // Kept so the final count looks at the same overlay group after the app returns.
        ViewGroup overlay = (ViewGroup) line.getParent();
        assertEquals(1, count(overlay, R.id.ll_content));

        // Set to background before stop so that stopping sees the app leaving.
        appInFront(false);
        controller.pause().stop();
        assertNull(PaoDaoWindow.contentLayout);
        assertTrue("the line left the overlay", line.getParent() == null);

        // Back in front before restart, so resuming brings the line back.
        appInFront(true);
        controller.restart().start().resume();
        AppRun.idle(100);
        assertNotNull(PaoDaoWindow.contentLayout);
        assertEquals("one line, not one per return", 1, count(overlay, R.id.ll_content));
    }

    /**
     * Counts only direct children carrying the id, not deeper views.
     */
    private static int count(ViewGroup group, int id) {
        int n = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getId() == id) {
                n++;
            }
        }
        return n;
    }
}
