/*
 * Tests the launcher's version gate and its routing of a stored user against the shared test
 * backend. Each test sets the backend's update offer through offerUpdate or logs a user in, starts
 * SplashActivity, and takes the intent it hands on with AppRun.nextStarted. It then runs the next
 * screen by hand from that intent: the update dialog, the download screen, UpdateService or the
 * main screen. Type 2 is the forced update and type 1 the optional one. The backend is shared, and
 * noUpdate clears the offer after each test so a later launch sees none.
 */
package com.belrevex.moca.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.UpdateService;
import com.belrevex.moca.core.ErrorMessages;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.stubserver.BackendServer;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.LaunchSteps;
import com.belrevex.moca.util.CacheUtils;
import com.belrevex.moca.view.account.FragmentCreator;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.account.LoginMainActivity;
import com.belrevex.moca.view.setting.VersionDialogActivity;
import com.belrevex.moca.view.setting.VersionUpdateactivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The launch: the launcher's version gate on the backend stand-in's System/Info (forced and
 * optional update, the package downloaded from the stand-in) and its routing of a stored user.
 * The plain visitor start is AppStartTest.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * One backend object for the whole class, which outlives each test.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void servers() throws Exception {
        backend = AppRun.backend();
    }

    /**
     * An offer of type 0 with empty fields; without this a later test's launcher would still find
     * the last offer.
     */
    @After
    public void noUpdate() {
        backend.setUpdate(0, "", 0, "");
    }

    /**
     * The package bytes carry System.nanoTime, so a byte match with a downloaded file cannot pass
     * on a file an earlier test left behind; the bytes are returned for that comparison.
     */
    private static byte[] offerUpdate(int type) {
        byte[] apk = ("package of update type " + type + " " + System.nanoTime()).getBytes(StandardCharsets.US_ASCII);
        backend.setApk(apk);
        backend.setUpdate(type, "9.9.9", 9999, "Update " + type + " notes");
        return apk;
    }

    /**
     * Makes the active network a connected wifi network, which the optional-update test expects to
     * trigger the quiet download.
     */
    private static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * The download address the app should pass on, compared with the "url" extras below.
     */
    private static String apkUrl() {
        return backend.baseUrl() + BackendServer.APK_PATH;
    }

    @Test
    public void forcedUpdateOffersOnlyTheDownloadAndInstallsThePackage() throws Exception {
        // Type 2: the launcher must open VersionDialogActivity instead of the main screen.
        byte[] apk = offerUpdate(2);
        SplashActivity splash = AppRun.start(SplashActivity.class, new Intent());
        Intent next = AppRun.nextStarted(splash, 30000);
        assertEquals(VersionDialogActivity.class.getName(), next.getComponent().getClassName());

        VersionDialogActivity dialog = AppRun.start(VersionDialogActivity.class, next);
        assertEquals("Update 2 notes", ((TextView) dialog.findViewById(R.id.text_content)).getText().toString());
        // A forced update hides the cancel button, leaving download as the only choice.
        assertEquals(View.GONE, dialog.findViewById(R.id.button_cancel).getVisibility());
        dialog.findViewById(R.id.button_download).performClick();
        // The click starts the download screen at once, so the intent is read without polling.
        Intent download = shadowOf(dialog).getNextStartedActivity();
        assertEquals(VersionUpdateactivity.class.getName(), download.getComponent().getClassName());
        assertEquals(apkUrl(), download.getStringExtra("url"));

        VersionUpdateactivity update = AppRun.start(VersionUpdateactivity.class, download);
        // A one-element array lets the polling lambda store the intent it finds.
        Intent[] install = new Intent[1];
        assertTrue("no install", AppRun.until(() -> (install[0] = shadowOf(update).getNextStartedActivity()) != null, 20000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The install intent's data path must point at a file holding exactly the bytes the
        // backend served.
        assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
        // a forced update never lets the launcher go on to the app
        AppRun.settle(300);
        // nextStarted already took the dialog intent, so any further start by the launcher after
        // settling would show up here.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void optionalUpdateDownloadsQuietlyOnWifiAndEnters() throws Exception {
        // Type 1 on wifi: the launcher goes straight to the main screen and starts UpdateService
        // instead of asking.
        byte[] apk = offerUpdate(1);
        onWifi();
        SplashActivity splash = AppRun.start(SplashActivity.class, new Intent());
        Intent next = AppRun.nextStarted(splash, 30000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals(apkUrl(), service.getStringExtra("url"));
        // The default is true, so a missing extra also fails this check.
        assertFalse(service.getBooleanExtra("isInstallAfterDownload", true));
        // Robolectric only records the started service, so the test runs it by hand with the
        // recorded intent.
        Robolectric.buildIntentService(UpdateService.class, service).create().startCommand(0, 1);
        // The test treats the "apk_download" preference turning true as the signal that the
        // download has finished.
        assertTrue("not downloaded", AppRun.until(() -> PreferenceStore.getBoolean("apk_download", false), 20000));
        assertArrayEquals(apk, Files.readAllBytes(new File(CacheUtils.getCachePath(apkUrl())).toPath()));
    }

    @Test
    public void optionalUpdateAskedAgainWithinADayOfACancelThenEnters() throws Exception {
        offerUpdate(1);
        // A cancel one hour ago, which lies within a day, so the launcher must show the dialog
        // again.
        PreferenceStore.putLong("update_version_cancel_time", System.currentTimeMillis() - 3600 * 1000L);
        SplashActivity splash = AppRun.start(SplashActivity.class, new Intent());
        Intent next = AppRun.nextStarted(splash, 30000);
        assertEquals(VersionDialogActivity.class.getName(), next.getComponent().getClassName());

        VersionDialogActivity dialog = AppRun.start(VersionDialogActivity.class, next);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.button_cancel).getVisibility());
        dialog.findViewById(R.id.button_cancel).performClick();
        assertTrue(dialog.isFinishing());
        // Hands the dialog's result back to the launcher as the reply to the intent that opened
        // it.
        shadowOf(splash).receiveResult(next, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        Intent main = AppRun.nextStarted(splash, 30000);
        assertNotNull("cancel did not enter the app", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Cancelling still returns RESULT_OK, and the launcher then enters the main screen.
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    }

    @Test
    public void storedUserWithoutPhotosIsSentToCompleteTheProfile() throws Exception {
        // A new user with an empty photo album, so the launcher routes to profile completion
        // rather than the main screen.
        Store.User fay = AppRun.newUser("Fay", "fay-pass");
        AppRun.login(fay.phone, "fay-pass");
        Intent next = LaunchSteps.launch();
        assertEquals(LoginMainActivity.class.getName(), next.getComponent().getClassName());
        // The extra picks the interest-registration fragment inside LoginMainActivity.
        assertEquals(FragmentCreator.REGISTER_INTEREST_FRAGMENT_TAG, next.getStringExtra(LoginMainActivity.EXTRA_FRAGMENT_TAG));
    }

    @Test
    public void userSignedInElsewhereIsToldByTheMainScreenAndSignedOut() throws Exception {
        Store.User gus = LaunchSteps.userAt("Gus", 1, false, 39.91, 116.40);
        AppRun.login(gus.phone, "pass-Gus");
        // the main screen's start work asks Login/Wake; the server says the account is in use elsewhere
        backend.answerOnce("moca/Login/Wake", "{\"result\":-19,\"msg\":\"elsewhere\",\"data\":null}");
        MainActivity main = LaunchSteps.launchToMain();
        // The notice is a MyTipsDialog whose text is the app's message for -19; by then the app
        // has called logout and the user is a visitor, and its OK button finishes the main screen.
        assertTrue("no notice", AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof MyTipsDialog, 10000));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(ErrorMessages.getMessage(-19),
                ((TextView) notice.findViewById(R.id.infoTextView)).getText().toString());
        assertTrue(backend.requestLog().contains("moca/login/logout"));
        assertTrue(AppRun.users().isVisitor());
        notice.findViewById(R.id.okButton).performClick();
        assertTrue(main.isFinishing());
    }
}
