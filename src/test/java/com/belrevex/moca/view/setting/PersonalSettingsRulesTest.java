/*
 * Three tests cover screens reached from personal settings, each test logging in its own user. The
 * version test makes the server fail once, then checks that the dialog offers only a confirmation
 * when no update is set. It then sets an update on the backend, hides the stored APK so the first
 * download fails, restores it and retries until an install intent comes back. The cache test
 * writes a file into the avatar folder and checks that the confirmation shows the cache size and
 * that confirming deletes the file. The agreement test loads a page served by the backend.
 */
package com.belrevex.moca.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.BackendServer;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.SystemSteps;
import com.belrevex.moca.util.CacheUtils;
import com.belrevex.moca.util.StoragePaths;
import com.belrevex.moca.view.webview.WebviewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Personal-settings rules: what the version dialog offers per server answer, the forced update, the cache. */
@RunWith(RobolectricTestRunner.class)
public class PersonalSettingsRulesTest {
    private static BackendServer backend;

    @BeforeClass
    public static void servers() throws Exception {
        backend = AppRun.backend();
    }

    /**
     * Logs in a user with the given nickname and opens personal settings from a fresh main screen.
     */
    private static SettingPersonalActivity personalSettings(String nickname) throws Exception {
        SystemSteps.loggedIn(nickname);
        return SystemSteps.open(SystemSteps.openPersonalSettings(SystemSteps.mainScreen()));
    }

    @Test
    public void noUpdateOnlyConfirmsAndAForcedUpdateDownloadsAgainAfterAFailure() throws Exception {
        SettingPersonalActivity personal = personalSettings("Updater");
        CheckVersionActivity check = SystemSteps.open(SystemSteps.tapRow(personal, R.string.sp_version));
        // Only the next System/Info call fails, so the check after the toast gets the backend's
        // normal answer with no update.
        backend.answerOnce("moca/System/Info", "{\"result\":-1,\"msg\":\"busy\",\"data\":null}");
        SystemSteps.tapText(check.getWindow().getDecorView(), check.getString(R.string.cv_check));
        AppRun.loaded();
        assertEquals("获取版本信息失败", AppRun.toast("获取版本信息失败", 5000));
        VersionDialogActivity none = SystemSteps.open(SystemSteps.tapRow(check, R.string.cv_check));
        assertEquals(View.GONE, none.findViewById(R.id.layout_update).getVisibility());
        assertEquals(View.VISIBLE, none.findViewById(R.id.button_confirm).getVisibility());

        Store.StoredFile apk;
        synchronized (backend.store()) {
            // Taking the APK out of the store makes the forced download fail. The removed file is
            // kept so it can be put back.
            apk = backend.store().files.remove(BackendServer.APK_PATH);
        }
        // With this update set, the dialog hides its cancel button.
        backend.setUpdate(2, "9.9.9", 999, "Required update.");
        try {
            VersionDialogActivity forced = SystemSteps.open(SystemSteps.tapRow(check, R.string.cv_check));
            assertEquals(View.GONE, forced.findViewById(R.id.button_cancel).getVisibility());
            VersionUpdateactivity update = SystemSteps.open(SystemSteps.click(forced, R.id.button_download));
            assertTrue(AppRun.until(() -> AppRun.texts(update).contains(update.getString(R.string.version_update_failed))
                    && update.findViewById(R.id.version_update_retry).getVisibility() == View.VISIBLE, 10000));

            synchronized (backend.store()) {
                backend.store().files.put(BackendServer.APK_PATH, apk);
            }
            Intent install = SystemSteps.click(update, R.id.version_update_retry);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            File file = new File(install.getData().getPath());
            // The downloaded file's length must match the stored APK's bytes.
            assertEquals(apk.bytes.length, file.length());
        } finally {
            // Clears the update and puts the APK back even when an assertion fails, so later tests
            // see no pending update.
            backend.setUpdate(0, null, 0, null);
            synchronized (backend.store()) {
                backend.store().files.put(BackendServer.APK_PATH, apk);
            }
        }
    }

    @Test
    public void clearingTheCacheConfirmsItsSizeAndEmptiesIt() throws Exception {
        SettingPersonalActivity personal = personalSettings("Cleaner");
        // A 2048-byte file in the avatar folder makes the cache non-empty. The expected size label
        // is computed after writing, so it includes the file.
        File cached = new File(StoragePaths.getAvatarDir(), "someone.jpg");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[2048]);
        out.close();
        String size = CacheUtils.formatFileSize(CacheUtils.getDirSize(new File(StoragePaths.getRootCacheDir())));

        SystemSteps.tapText(personal.getWindow().getDecorView(), personal.getString(R.string.sp_cache));
        // the "请稍后..." progress dialog comes first; the confirmation follows once the size is known
        AppRun.until("the confirmation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && SystemSteps.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确认删除"), 15000);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation must show the same formatted size, in parentheses.
        assertTrue(SystemSteps.texts(confirm.getWindow().getDecorView()).contains("(" + size + ")"));
        SystemSteps.tapText(confirm.getWindow().getDecorView(), "确认删除");
        // Deletion is polled for up to 15000 ms, and then the dialog must be closed.
        assertTrue(AppRun.until(() -> !cached.exists(), 15000));
        assertFalse(confirm.isShowing());
    }

    @Test
    public void theAgreementIsAPageOfTheBackend() throws Exception {
        SettingPersonalActivity personal = personalSettings("Reader");
        CheckVersionActivity check = SystemSteps.open(SystemSteps.tapRow(personal, R.string.sp_version));
        WebviewActivity page = SystemSteps.open(SystemSteps.tapRow(check, R.string.cv_agreement));
        String url = org.robolectric.Shadows.shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The agreement page must be loaded from the backend's base URL and contain its text.
        assertTrue(url, url.startsWith(backend.baseUrl()));
        assertTrue(SystemSteps.fetch(url).contains("Client page."));
    }
}
