/*
 * Drives the account screens through Robolectric from the Me tab of a visitor's main screen,
 * typing and tapping through AppRun helpers, then checks two sides: the stub backend's Store
 * records and what the Me tab shows. Each test works on phone numbers that no other test in this
 * class or AccountRulesTest uses. SMS codes are never read off the screen; the test takes them
 * from the backend with captchaFor after the code-sent toast shows, since before that the server
 * has issued no code. loginScreen, bindPhone and phoneLogin are package-level statics so
 * AccountRulesTest repeats the same steps.
 */
package com.belrevex.moca.view.account;

import static com.belrevex.moca.testing.AppRun.follow;
import static com.belrevex.moca.testing.AppRun.meTab;
import static com.belrevex.moca.testing.AppRun.tap;
import static com.belrevex.moca.testing.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.belrevex.moca.R;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.stubserver.BackendServer;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.SplashActivity;
import com.belrevex.moca.view.setting.EditProfileTagActivity;
import com.belrevex.moca.view.setting.PasswordModifyActivity;
import com.belrevex.moca.view.setting.PrivacyActivity;
import com.belrevex.moca.view.setting.SettingPersonalActivity;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Account flows (log in by phone or QQ, a new device, sign-up, phone binding, profile completion,
 * password reset and change, log out), each from the app's start on the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Stub server shared by every test of the class; its store() is the Store whose records the
     * tests read while holding its lock.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void servers() throws Exception {
        backend = AppRun.backend();
    }

    /** The sign-up profile form's blinking hint runs on a timer until its screen is closed. */
    @After
    public void leaveTheLoginScreen() {
        AppRun.close(LoginMainActivity.class);
    }

    /** Main screen as a visitor, Me tab tapped: the app asks for a login. */
    static LoginMainActivity loginScreen() throws Exception {
        MainActivity main = AppRun.mainScreen();
        main.findViewById(R.id.radioTabSettings).performClick();
        // follow returns the LoginMainActivity that the tab click started from main, giving up
        // after the 5000 limit.
        return follow(main, LoginMainActivity.class, 5000);
    }

    /** The phone-binding form a first QQ or Weibo sign-in shows: phone, the SMS code, password, next. */
    static void bindPhone(LoginMainActivity login, String phone, String password) throws Exception {
        // Waits for the phone field, as the binding form appears only after the QQ or Weibo answer
        // comes back.
        AppRun.shows(login, R.id.phone_edittext);
        type(login, R.id.phone_edittext, phone);
        tap(login, R.id.get_validate_button);
        // The code is read only after this toast, because captchaFor has nothing for a phone the
        // server has not yet sent a code to.
        AppRun.toast("验证码发送成功", 10000);
        // Takes the backend from AppRun rather than the class field, which only this class's
        // @BeforeClass sets, so the helper does not depend on it when AccountRulesTest calls it.
        type(login, R.id.validate_edittext, AppRun.backend().captchaFor(phone));
        type(login, R.id.password_edittext, password);
        tap(login, R.id.next_button);
    }

    /**
     * Fits only accounts made without a device argument; an account made for another device gets
     * the SMS-code step instead of the main screen, which confirmNewDeviceBySmsCode walks by hand.
     */
    static MainActivity phoneLogin(LoginMainActivity login, String phone, String password) throws Exception {
        tap(login, R.id.phone_login);
        type(login, R.id.edittext_telephone, phone);
        type(login, R.id.edittext_password, password);
        tap(login, R.id.login_login_btn);
        return follow(login, MainActivity.class, 15000);
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        // Phone, plain password and nickname; the nickname is what the Me tab must show after
        // sign-in.
        AppRun.account("13900000201", "secret2", "Lin Two");
        MainActivity main = phoneLogin(loginScreen(), "13900000201", "secret2");
        assertTrue(meTab(main).contains("Lin Two"));
    }

    @Test
    public void logInWithQq() throws Exception {
        Store.User u = AppRun.account("13900000301", "secret3", "Qin Three");
        // Links the account to a QQ open id on the server, and the SDK stub below returns that
        // same id, so the QQ button lands on this account.
        AppRun.bindIdentity(u, "qq", "QQOPEN0301");
        Tencent.setIdentityForTest("QQOPEN0301", "qq-token-0301", "QinQQ", "男", "");
        LoginMainActivity login = loginScreen();
        tap(login, R.id.qq_login);
        MainActivity main = follow(login, MainActivity.class, 15000);
        assertTrue(meTab(main).contains("Qin Three"));
    }

    @Test
    public void confirmNewDeviceBySmsCode() throws Exception {
        // The fourth argument puts the account on another device, so the right password still
        // leads to an SMS-code step rather than straight to the main screen.
        Store.User u = AppRun.account("13900000401", "secret4", "Xu Four", "an-older-phone");
        LoginMainActivity login = loginScreen();
        tap(login, R.id.phone_login);
        type(login, R.id.edittext_telephone, "13900000401");
        type(login, R.id.edittext_password, "secret4");
        tap(login, R.id.login_login_btn);
        AppRun.toast("验证码发送成功", 10000);
        String screen = AppRun.texts(login);
        // The code screen masks the number: 13900000401 shows as 139******01, the first three and
        // last two digits with six stars between.
        assertTrue(screen, screen.contains("139******01"));
        // Digits before the resend text show the resend countdown has started.
        assertTrue(screen, screen.matches("(?s).*\\d+秒后重发.*"));
        type(login, R.id.ver_code, backend.captchaFor("13900000401"));
        tap(login, R.id.send_register_telephone);
        MainActivity main = follow(login, MainActivity.class, 15000);
        // Once the code is accepted this device's id joins the account's device list; read under
        // the store's lock, like every store read in these tests.
        synchronized (backend.store()) {
            assertTrue(u.devices.contains(AppRun.deviceId()));
        }
        assertTrue(meTab(main).contains("Xu Four"));
    }

    @Test
    public void bindPhoneAndChooseTheAccountToKeep() throws Exception {
        AppRun.account("13900000601", "secret6", "Phone Six");
        // An account with no phone, reachable only through its QQ identity, and registered on
        // another device.
        Store.User qq = AppRun.account("", "unused", "QQ Six", "an-older-phone");
        AppRun.bindIdentity(qq, "qq", "QQOPEN0601");
        Tencent.setIdentityForTest("QQOPEN0601", "qq-token-0601", "QQSix", "女", "");
        LoginMainActivity login = loginScreen();
        tap(login, R.id.qq_login);
        bindPhone(login, "13900000601", "secret6");
        // The phone already belongs to Phone Six, so instead of binding at once the app offers
        // both accounts to choose from.
        AppRun.shows(login, R.id.other_account_view);
        String choice = AppRun.texts(login);
        assertTrue(choice, choice.contains("Phone Six") && choice.contains("QQ Six"));
        // The bind button inside the choice view keeps the QQ account: the phone moves onto it and
        // the Me tab then shows QQ Six.
        login.findViewById(R.id.other_account_view).findViewById(R.id.bind_account_button).performClick();
        MainActivity main = follow(login, MainActivity.class, 15000);
        synchronized (backend.store()) {
            assertEquals("13900000601", qq.phone);
        }
        assertTrue(meTab(main).contains("QQ Six"));
    }

    @Test
    public void registerByPhone() throws Exception {
        LoginMainActivity login = loginScreen();
        AppRun.tapText(login, "注册");
        type(login, R.id.register_tel, "13900000501");
        tap(login, R.id.send_register_tel_code);
        // The number has to be confirmed in a dialog before any code is sent.
        AppRun.confirmDialog("确认");
        assertEquals("验证码发送成功", AppRun.toast("验证码发送成功", 10000));
        String code = backend.captchaFor("13900000501");
        assertNotNull(code);
        type(login, R.id.register_tel_code, code);
        type(login, R.id.register_password, "secret5");
        tap(login, R.id.send_register_telephone);
        // The profile step appears only after the server accepts the code and password.
        AppRun.shows(login, R.id.register_nickname);
        type(login, R.id.register_nickname, "WenFive");
        tap(login, R.id.radio_male);
        // Without the agreement box ticked the profile step is refused, as AccountRulesTest
        // checks.
        tap(login, R.id.register_check_arg);
        tap(login, R.id.send_register_profile);
        MainActivity main = follow(login, MainActivity.class, 15000);
        synchronized (backend.store()) {
            Store.User u = backend.store().byPhone("13900000501");
            assertNotNull("no account made", u);
            assertEquals("WenFive", u.nickname);
            // The server keeps the MD5 of the password, so the typed text is compared through
            // Store.md5.
            assertEquals(Store.md5("secret5"), u.password);
        }
        assertTrue(meTab(main).contains("WenFive"));
    }

    @Test
    public void completeTheProfileOnTheNextStart() throws Exception {
        Store.User u = AppRun.account("13900000701", "secret7", "Zhou Seven");
        synchronized (backend.store()) {
            // Gives the server one tag group with two choices, which the tag editor lists later.
            backend.store().labels.put("爱好", java.util.Arrays.asList("旅行", "电影"));
        }
        // Signs in first so that the next start finds a signed-in user who has no photos.
        phoneLogin(loginScreen(), "13900000701", "secret7");
        // the next start of the app, signed in without photos, asks for the rest of the profile
        SplashActivity splash = AppRun.start(SplashActivity.class, new Intent());
        LoginMainActivity profile = follow(splash, LoginMainActivity.class, 30000);
        AppRun.shows(profile, R.id.profile_inter_gridview);
        // a photo: the grid's camera cell
        GridView photos = (GridView) profile.findViewById(R.id.profile_inter_gridview);
        // Position 0 is the camera cell; clicking it starts the picture picker that pickPicture
        // then answers.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        AppRun.pickPicture(profile, "photo7.jpg");
        // The upload runs in the background, so the test polls the server's album until it holds
        // exactly one photo.
        AppRun.until("the photo in the album", () -> {
            synchronized (backend.store()) {
                return u.album.size() == 1;
            }
        }, 15000);
        // The area dialog lists the mediator's district list, so that list must be loaded before
        // the area row is tapped.
        AppRun.until("the city list", () -> ((UserMediator) MediatorManager.getInstance()
                .getMediator("UserMediator")).getDistrictList() != null, 15000);
        tap(profile, R.id.register_area_rela);
        // Item 0 of the first dialog, then item 3 of the dialog it opens, give the region asserted
        // below; settle lets the second dialog appear before it is fetched.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppRun.settle(100);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        tap(profile, R.id.register_profession_rela);
        // The item at index 10 shows as the student label on screen and is saved as career 11, one
        // above the index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(10);
        AppRun.settle(100);
        tap(profile, R.id.register_birthday_rela);
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so 6 is July and the form shows 1994-07-18 followed
        // by its star sign.
        date.updateDate(1994, 6, 18);
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(100);
        // tags: chosen in the tag editor
        tap(profile, R.id.label_rela_nodata);
        EditProfileTagActivity tags = follow(profile, EditProfileTagActivity.class, 5000);
        AppRun.showsText(tags, "旅行");
        AppRun.tapText(tags, "旅行");
        // Back finishes the tag editor with a result, but Robolectric does not pass results
        // between activities, so receiveResult hands it to the profile form by hand.
        tags.onBackPressed();
        shadowOf((android.app.Activity) profile).receiveResult(tags.getIntent(), shadowOf(tags).getResultCode(),
                shadowOf(tags).getResultIntent());
        AppRun.settle(300);
        String screen = AppRun.texts(profile);
        // Confirms every choice reached the form before it is sent; the two spaces before the star
        // sign are part of the expected text.
        assertTrue(screen, screen.contains("北京 丰台") && screen.contains("学生") && screen.contains("旅行")
                && screen.contains("1994-07-18  巨蟹座"));
        tap(profile, R.id.register_done);
        follow(profile, MainActivity.class, 15000);
        synchronized (backend.store()) {
            assertEquals("北京 丰台", u.region);
            assertEquals("11", u.career);
            assertEquals("1994-07-18", u.birthday);
            assertEquals(1, u.album.size());
            assertEquals("旅行", u.label);
        }
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        Store.User u = AppRun.account("13900000801", "oldsecret8", "Wu Eight");
        LoginMainActivity login = loginScreen();
        tap(login, R.id.phone_login);
        // The forgotten-password link sits on the phone form, so that form is opened first.
        tap(login, R.id.find_password_textview);
        type(login, R.id.reset_tel_edittext, "13900000801");
        tap(login, R.id.reset_code_button);
        AppRun.toast("验证码发送成功", 10000);
        type(login, R.id.reset_code_edittext, backend.captchaFor("13900000801"));
        type(login, R.id.reset_passworid_edittext, "newsecret8");
        tap(login, R.id.reset_password_finish_button);
        // By the time the reset toast shows, the server already holds the MD5 of the new password.
        assertEquals("密码重置成功", AppRun.toast("密码重置成功", 10000));
        synchronized (backend.store()) {
            assertEquals(Store.md5("newsecret8"), u.password);
        }
        // back on the login form: the new password signs in
        AppRun.shows(login, R.id.edittext_telephone);
        type(login, R.id.edittext_telephone, "13900000801");
        type(login, R.id.edittext_password, "newsecret8");
        tap(login, R.id.login_login_btn);
        assertTrue(meTab(follow(login, MainActivity.class, 15000)).contains("Wu Eight"));
    }

    @Test
    public void changeThePassword() throws Exception {
        Store.User u = AppRun.account("13900000802", "oldsecret8", "Zheng Eight");
        MainActivity main = phoneLogin(loginScreen(), "13900000802", "oldsecret8");
        // Opens the Me tab; the title-bar button is tapped in the tab's current activity, not in
        // main itself.
        meTab(main);
        tap(main.getCurrentActivity(), R.id.tv_right);
        SettingPersonalActivity settings = follow(main, SettingPersonalActivity.class, 5000);
        // The privacy row is found by the text of its string resource.
        AppRun.tapText(settings, settings.getString(R.string.sp_privacy));
        PrivacyActivity privacy = follow(settings, PrivacyActivity.class, 5000);
        tap(privacy, R.id.modify_password_layout);
        PasswordModifyActivity modify = follow(privacy, PasswordModifyActivity.class, 5000);
        type(modify, R.id.edittext_old, "oldsecret8");
        type(modify, R.id.edittext_new, "newsecret8");
        type(modify, R.id.edittext_confirm, "newsecret8");
        tap(modify, R.id.tv_right);
        String done = modify.getString(R.string.setting_password_modify_success);
        assertEquals(done, AppRun.toast(done, 10000));
        // On success the change screen finishes itself.
        assertTrue(modify.isFinishing());
        synchronized (backend.store()) {
            assertEquals(Store.md5("newsecret8"), u.password);
        }
    }

    @Test
    public void logOut() throws Exception {
        Store.User u = AppRun.account("13900000901", "secret9", "Feng Nine");
        MainActivity main = phoneLogin(loginScreen(), "13900000901", "secret9");
        meTab(main);
        tap(main.getCurrentActivity(), R.id.tv_right);
        SettingPersonalActivity settings = follow(main, SettingPersonalActivity.class, 5000);
        tap(settings, R.id.logout_button);
        // Logging out closes the settings screen at once; the server and the mediator follow
        // later, hence the wait below.
        assertTrue(settings.isFinishing());
        // Pausing and resuming main brings it back to the front, as returning from settings would.
        AppRun.pauseAndResume(main);
        AppRun.until("the server told and the app a visitor again", () -> {
            synchronized (backend.store()) {
                return !u.online && ((UserMediator) MediatorManager.getInstance()
                        .getMediator("UserMediator")).isVisitor();
            }
        }, 15000);
        // a visitor again: Me asks for a login
        main.findViewById(R.id.radioTabSettings).performClick();
        follow(main, LoginMainActivity.class, 5000);
    }

    @Test
    public void signedOutWhenTheAccountSignsInElsewhere() throws Exception {
        Store.User u = AppRun.account("13900000902", "secret9", "Chu Nine");
        MainActivity main = phoneLogin(loginScreen(), "13900000902", "secret9");
        // Signs the same account in from another device on the server, which moves its session
        // there.
        AppRun.signInElsewhere("13900000902", "secret9");
        // the app back in front checks its session
        AppRun.pauseAndResume(main);
        // Back in front, the app finds its session gone and shows a dialog; confirming it closes
        // main and leaves a visitor.
        AppRun.confirmDialog("确定");
        assertTrue(main.isFinishing());
        assertEquals(UserMediator.visitorId, ((UserMediator) MediatorManager.getInstance()
                .getMediator("UserMediator")).getCurrentUserId());
        synchronized (backend.store()) {
            // the other phone stays signed in
            assertTrue(u.online);
            // Only this device is signed out; the server still has the account online on the other
            // device.
            assertEquals("another-phone", u.loginDevice);
        }
    }
}
