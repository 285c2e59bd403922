/*
 * Drives the logged-in app from the main screen into personal settings. In one run it checks two
 * things: the push and attention toggles reach the backend's user settings, and an offered update
 * is downloaded and handed on to be installed. The helper submitted() polls the live thread set,
 * so the test waits for each settings submit of the push screen to end before reading the backend.
 * The update offer is set on the shared backend and cleared in the finally block, so later tests
 * find no update.
 */
package com.belrevex.moca.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ToggleButton;

import com.belrevex.moca.R;
import com.belrevex.moca.UpdateService;
import com.belrevex.moca.util.CacheUtils;
import com.belrevex.moca.stubserver.BackendServer;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.SystemSteps;
import com.belrevex.moca.view.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Personal settings reached from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class PersonalSettingsTest {
    private static BackendServer backend;

    @BeforeClass
    public static void servers() throws Exception {
        backend = AppRun.backend();
    }

    /** No settings submit of the push screen (its SubmitConfigThread) is under way. */
    private static boolean submitted() {
        // True once no live thread is a SubmitConfigThread; AppRun.until polls it, so it reads as
        // "nothing pending" rather than "something was sent".
        return Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof PushToggleActivity.SubmitConfigThread);
    }

    @Test
    public void togglesAreSavedAndANewVersionIsDownloaded() throws Exception {
        Store.User me = SystemSteps.loggedIn("Toggler");
        MainActivity main = SystemSteps.mainScreen();
        Intent settings = SystemSteps.openPersonalSettings(main);
        assertEquals(SettingPersonalActivity.class.getName(), settings.getComponent().getClassName());
        SettingPersonalActivity personal = SystemSteps.open(settings);
        PushToggleActivity toggles = SystemSteps.open(SystemSteps.tapRow(personal, R.string.sp_push));
        ToggleButton gift = (ToggleButton) toggles.findViewById(R.id.toggle_gift);
        // The expected backend value follows the state after the tap: a checked toggle becomes
        // unchecked and is stored as "0", an unchecked one as "1".
        boolean was = gift.isChecked();
        // the screen submits its settings once as it opens: that submit is answered first, then the tap's
        AppRun.until("the opening submit", PersonalSettingsTest::submitted, 15000);
        gift.performClick();
        AppRun.until("the tap's submit", PersonalSettingsTest::submitted, 15000);
        // Prints the parameters of the last UserConfig request to the test output, which shows
        // what was sent when the assertion below fails.
        System.out.println(backend.lastParams("moca/User/UserConfig"));
        assertEquals(was ? "0" : "1", me.settings.get("gift"));
        toggles.finish();
        ToggleButton atte = (ToggleButton) personal.findViewById(R.id.toggle_atte);
        // Same rule as for gift: if atte is checked now, the tap unchecks it and the backend
        // should then hold "0".
        String atteNow = atte.isChecked() ? "0" : "1";
        atte.performClick();
        assertTrue(AppRun.until(() -> atteNow.equals(me.settings.get("atte")), 15000));
        // Gift is read again, so the attention submit is shown not to overwrite the earlier push
        // setting.
        assertEquals(was ? "0" : "1", me.settings.get("gift"));

        // Fourteen ASCII bytes; their count is what the downloaded file's length is compared with
        // below.
        byte[] apk = "PK new version".getBytes("US-ASCII");
        backend.setApk(apk);
        backend.setUpdate(1, "9.9.9", 999, "Faster and smaller.");
        try {
            CheckVersionActivity check = SystemSteps.open(SystemSteps.tapRow(personal, R.string.sp_version));
            VersionDialogActivity dialog = SystemSteps.open(SystemSteps.tapRow(check, R.string.cv_check));
            assertTrue(AppRun.texts(dialog).contains("Faster and smaller."));
            dialog.findViewById(R.id.button_download).performClick();
            Intent download = shadowOf(dialog).getNextStartedService();
            // Services started by the dialog are taken one by one until the UpdateService intent
            // turns up; the loop ends on null when no started service is left.
            while (download != null && !UpdateService.class.getName().equals(download.getComponent().getClassName())) {
                download = shadowOf(dialog).getNextStartedService();
            }
            assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
            // Runs the service in the test thread: create, then one start command with flags 0 and
            // start id 1.
            Robolectric.buildIntentService(UpdateService.class, download).create().startCommand(0, 1);
            String path = CacheUtils.getCachePath(download.getStringExtra("url"));
            // The download is done when the cache file for the intent's url reaches the byte count
            // served, 14 here.
            assertTrue(AppRun.until(() -> new File(path).length() == apk.length, 10000));
            Intent install = SystemSteps.startedByApp(15000);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(path, install.getData().getPath());
        } finally {
            // Clears the update offer even when an assertion fails, so later tests see no new
            // version.
            backend.setUpdate(0, null, 0, null);
        }
    }
}
