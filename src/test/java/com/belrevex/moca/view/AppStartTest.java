package com.belrevex.moca.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belrevex.moca.stubserver.BackendServer;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.LaunchSteps;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: the launcher asks the backend stand-in for its info and hands on to the main
 * screen, which opens on the encounters feed loaded from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private static BackendServer backend;

    @BeforeClass
    public static void servers() throws Exception {
        backend = AppRun.backend();
    }

    @Test
    public void launcherFetchesServerInfoAndOpensMainScreen() throws Exception {
        // someone nearby has posted on the encounters feed, which the main screen opens on
        LaunchSteps.publishBubble(LaunchSteps.userAt("Lina", 2, true, 39.91, 116.40), "Beihai Park");
        SplashActivity splash = AppRun.start(SplashActivity.class, new Intent());
        Intent next = AppRun.nextStarted(splash, 30000);
        System.out.println("Launcher (" + splash.getClass().getSimpleName() + ") requests: " + backend.requestLog());
        assertNotNull("the launcher handed on to no screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(backend.requestLog().contains("moca/system/info"));
        System.out.println("Launcher hands on to " + next.getComponent().getShortClassName());
        MainActivity main = AppRun.start(MainActivity.class, next);
        AppRun.until(() -> AppRun.texts(main).contains("Beihai Park"), 10000);
        String shown = AppRun.texts(main);
        System.out.println("Main screen shows:\n" + shown);
        assertTrue(shown, shown.contains("我在Beihai Park等你"));
    }
}
