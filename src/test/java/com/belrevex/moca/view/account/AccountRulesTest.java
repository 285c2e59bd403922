/*
 * Runs the account screens into each refusal, from the app's own field checks to the stub server's
 * error answers, and after each one asserts that nothing moved on: the expected toast shows, no
 * new screen starts and the server's records keep their old values. It reuses loginScreen,
 * phoneLogin and bindPhone from AccountJobsTest and the same order of reading SMS codes from the
 * backend only after the code-sent toast. It also covers sign-in branches the screens take
 * differently: QQ on a new device, a phone unknown to the server, and Weibo with no phone.
 */
package com.belrevex.moca.view.account;

import static com.belrevex.moca.testing.AppRun.follow;
import static com.belrevex.moca.testing.AppRun.tap;
import static com.belrevex.moca.testing.AppRun.type;
import static com.belrevex.moca.view.account.AccountJobsTest.bindPhone;
import static com.belrevex.moca.view.account.AccountJobsTest.loginScreen;
import static com.belrevex.moca.view.account.AccountJobsTest.phoneLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.BackendServer;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.setting.PasswordModifyActivity;
import com.belrevex.moca.view.setting.PrivacyActivity;
import com.belrevex.moca.view.setting.SettingPersonalActivity;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checks and error paths of the account screens: the app's own field checks, the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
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

    /** Says what is expected and that the screen stayed (no new screen started). */
    private static void refused(Activity screen, String toast) throws Exception {
        // Matches the toast text first, then checks that no activity was started from the screen
        // within 300, so a refusal that still moved on fails here.
        assertEquals(toast, AppRun.toast(toast, 10000));
        assertNull("went on after: " + toast, AppRun.nextStarted(screen, 300));
    }

    /** A four-digit code other than the one sent. */
    private static String wrong(String code) {
        // Adds one and wraps within four digits, so the result is always four digits and never the
        // sent code: 0999 gives 1000 and 9999 gives 0000. A code that is not a number throws
        // NumberFormatException.
        return String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
    }

    @Test
    public void loginChecksItsFieldsAndShowsTheServersRefusal() throws Exception {
        AppRun.account("13900001001", "secret10", "Rule Ten");
        LoginMainActivity login = loginScreen();
        tap(login, R.id.phone_login);
        // Both fields empty: the app refuses before any request is made.
        tap(login, R.id.login_login_btn);
        refused(login, login.getString(R.string.verify_empty));
        // Five digits, below the 6-15 range the toast names.
        type(login, R.id.edittext_telephone, "12345");
        type(login, R.id.edittext_password, "secret10");
        tap(login, R.id.login_login_btn);
        refused(login, "手机号码必须是6-15位的数字");
        type(login, R.id.edittext_telephone, "13900001001");
        // A known phone with the wrong password gets the server's refusal.
        type(login, R.id.edittext_password, "not-it");
        tap(login, R.id.login_login_btn);
        refused(login, "密码不正确!");
        // A phone with no account, one digit off the seeded number.
        type(login, R.id.edittext_telephone, "13900001009");
        type(login, R.id.edittext_password, "secret10");
        tap(login, R.id.login_login_btn);
        refused(login, "账号不正确!");
    }

    @Test
    public void signUpChecksEachStep() throws Exception {
        AppRun.account("13900001101", "secret11", "Taken");
        LoginMainActivity login = loginScreen();
        AppRun.tapText(login, "注册");
        // a phone with an account gets no code
        type(login, R.id.register_tel, "13900001101");
        tap(login, R.id.send_register_tel_code);
        AppRun.confirmDialog("确认");
        assertEquals("该手机号已存在!", AppRun.toast("该手机号已存在!", 10000));
        // The server issued no code for a number that already has an account.
        assertNull(backend.captchaFor("13900001101"));
        type(login, R.id.register_tel, "13900001102");
        tap(login, R.id.send_register_tel_code);
        AppRun.confirmDialog("确认");
        AppRun.toast("验证码发送成功", 10000);
        String code = backend.captchaFor("13900001102");
        // the code step
        tap(login, R.id.send_register_telephone);
        // An empty code is refused on the device.
        refused(login, "验证码为空");
        type(login, R.id.register_tel_code, "12");
        tap(login, R.id.send_register_telephone);
        // Two digits where four are needed.
        refused(login, "验证码四位长度数字");
        type(login, R.id.register_tel_code, code);
        // The right code with a three-letter password still stops at the password length check.
        type(login, R.id.register_password, "abc");
        tap(login, R.id.send_register_telephone);
        refused(login, "密码长度须为6-18位");
        // A wrong code with a valid password reaches the server, which refuses it; the right code
        // typed next still passes, so the refusal did not void it.
        type(login, R.id.register_tel_code, wrong(code));
        type(login, R.id.register_password, "secret11");
        tap(login, R.id.send_register_telephone);
        refused(login, "验证码不正确!");
        type(login, R.id.register_tel_code, code);
        tap(login, R.id.send_register_telephone);
        AppRun.shows(login, R.id.register_nickname);
        // the profile step: sex and agreement
        type(login, R.id.register_nickname, "Rule11");
        // No sex chosen yet.
        tap(login, R.id.send_register_profile);
        refused(login, login.getString(R.string.register_sex_tip_pick));
        tap(login, R.id.radio_female);
        tap(login, R.id.send_register_profile);
        // Sex chosen, but the agreement box left unticked.
        refused(login, login.getString(R.string.register_check));
        synchronized (backend.store()) {
            // Neither profile refusal created the account.
            assertNull(backend.store().byPhone("13900001102"));
        }
    }

    @Test
    public void newDeviceSignInRefusesAWrongCode() throws Exception {
        Store.User u = AppRun.account("13900001201", "secret12", "Rule Twelve", "an-older-phone");
        LoginMainActivity login = loginScreen();
        tap(login, R.id.phone_login);
        type(login, R.id.edittext_telephone, "13900001201");
        type(login, R.id.edittext_password, "secret12");
        tap(login, R.id.login_login_btn);
        AppRun.toast("验证码发送成功", 10000);
        type(login, R.id.ver_code, wrong(backend.captchaFor("13900001201")));
        tap(login, R.id.send_register_telephone);
        refused(login, "验证码不正确!");
        synchronized (backend.store()) {
            // The wrong code leaves this device off the account's device list.
            assertFalse(u.devices.contains(AppRun.deviceId()));
        }
    }

    /** QQ from the phone form: a refusal the server gives is said (the form said nothing before). */
    @Test
    public void aRefusedQqSignInOnThePhoneFormSaysWhy() throws Exception {
        Store.User u = AppRun.account("13900001901", "secret19", "Rule Nineteen");
        AppRun.bindIdentity(u, "qq", "QQOPEN1901");
        Tencent.setIdentityForTest("QQOPEN1901", "qq-token-1901", "QQ19", "男", "");
        LoginMainActivity login = loginScreen();
        tap(login, R.id.phone_login);
        // The next login request gets this one canned answer with result -19; the expected toast
        // is the app's own text for that case, not the server's msg field.
        backend.answerOnce("moca/Login/Login", "{\"result\":-19,\"msg\":\"signed in elsewhere\",\"data\":null}");
        // The QQ button on the phone form, a different control from qq_login on the first form.
        tap(login, R.id.login_loginQQ);
        refused(login, "已在其他地方登录!");
    }

    @Test
    public void qqSignInOnANewDeviceIsConfirmedByTheAccountsPhone() throws Exception {
        Store.User u = AppRun.account("13900001701", "secret17", "Rule Seventeen", "an-older-phone");
        AppRun.bindIdentity(u, "qq", "QQOPEN1701");
        Tencent.setIdentityForTest("QQOPEN1701", "qq-token-1701", "QQ17", "女", "");
        LoginMainActivity login = loginScreen();
        tap(login, R.id.qq_login);
        // A QQ account on another device gets the same SMS step as a phone login.
        AppRun.toast("验证码发送成功", 10000);
        String screen = AppRun.texts(login);
        // The account's phone 13900001701 masked to its first three and last two digits.
        assertTrue(screen, screen.contains("139******01"));
        type(login, R.id.ver_code, backend.captchaFor("13900001701"));
        tap(login, R.id.send_register_telephone);
        assertTrue(AppRun.meTab(follow(login, MainActivity.class, 15000)).contains("Rule Seventeen"));
    }

    @Test
    public void aPhoneNewToTheServerIsBoundToTheQqAccountStraightAway() throws Exception {
        Store.User qq = AppRun.account("", "unused", "QQ Eighteen", "an-older-phone");
        AppRun.bindIdentity(qq, "qq", "QQOPEN1801");
        Tencent.setIdentityForTest("QQOPEN1801", "qq-token-1801", "QQ18", "男", "");
        LoginMainActivity login = loginScreen();
        tap(login, R.id.qq_login);
        // The phone has no account on the server, so no choice view appears and the main screen
        // follows directly.
        bindPhone(login, "13900001801", "secret18");
        follow(login, MainActivity.class, 15000);
        synchronized (backend.store()) {
            assertEquals("13900001801", qq.phone);
            // The password typed in the binding form becomes the QQ account's password.
            assertEquals(Store.md5("secret18"), qq.password);
        }
    }

    @Test
    public void weiboSignInNewToTheServerMakesAnAccountWithoutPhone() throws Exception {
        // The Weibo SDK stub answers with this identity; no account on the server holds the uid
        // yet.
        com.sina.weibo.sdk.auth.sso.SsoHandler.setIdentityForTest("5500001301", "wb-token-1301", 3600, "WeiboWu", "m",
                "北京", "");
        LoginMainActivity login = loginScreen();
        tap(login, R.id.sina_login);
        AppRun.shows(login, R.id.register_nickname);
        String profile = AppRun.texts(login);
        // The profile form comes filled with the Weibo nickname and a sex already set, so only the
        // agreement box needs ticking.
        assertTrue(profile, profile.contains("WeiboWu"));
        tap(login, R.id.register_check_arg);
        tap(login, R.id.send_register_profile);
        MainActivity main = follow(login, MainActivity.class, 15000);
        synchronized (backend.store()) {
            Store.User u = backend.store().byIdentity("weibo", "5500001301");
            assertNotNull("no account bound to the Weibo sign-in", u);
            assertEquals("", u.phone);
            // Weibo's m is saved as sex 1.
            assertEquals(1, u.sex);
        }
        assertTrue(AppRun.meTab(main).contains("WeiboWu"));
    }

    @Test
    public void passwordResetRefusesAWrongCode() throws Exception {
        Store.User u = AppRun.account("13900001401", "secret14", "Rule Fourteen");
        LoginMainActivity login = loginScreen();
        tap(login, R.id.phone_login);
        tap(login, R.id.find_password_textview);
        type(login, R.id.reset_tel_edittext, "13900001401");
        tap(login, R.id.reset_code_button);
        AppRun.toast("验证码发送成功", 10000);
        type(login, R.id.reset_code_edittext, wrong(backend.captchaFor("13900001401")));
        type(login, R.id.reset_passworid_edittext, "newsecret14");
        tap(login, R.id.reset_password_finish_button);
        refused(login, "验证码不正确!");
        synchronized (backend.store()) {
            // The refused reset leaves the MD5 of the old password in place.
            assertEquals(Store.md5("secret14"), u.password);
        }
    }

    @Test
    public void passwordChangeChecksTheOldOneAndTheConfirmation() throws Exception {
        Store.User u = AppRun.account("13900001501", "secret15", "Rule Fifteen");
        MainActivity main = phoneLogin(loginScreen(), "13900001501", "secret15");
        AppRun.meTab(main);
        tap(main.getCurrentActivity(), R.id.tv_right);
        SettingPersonalActivity settings = follow(main, SettingPersonalActivity.class, 5000);
        AppRun.tapText(settings, settings.getString(R.string.sp_privacy));
        PrivacyActivity privacy = follow(settings, PrivacyActivity.class, 5000);
        tap(privacy, R.id.modify_password_layout);
        PasswordModifyActivity modify = follow(privacy, PasswordModifyActivity.class, 5000);
        type(modify, R.id.edittext_old, "secret15");
        type(modify, R.id.edittext_new, "newsecret15");
        type(modify, R.id.edittext_confirm, "newsecret16");
        tap(modify, R.id.tv_right);
        // New password and confirmation differ, so the app refuses before asking the server.
        assertEquals(modify.getString(R.string.password_modify_tip),
                AppRun.toast(modify.getString(R.string.password_modify_tip), 5000));
        type(modify, R.id.edittext_old, "not-it");
        // With the confirmation now matching, the wrong old password reaches the server.
        type(modify, R.id.edittext_confirm, "newsecret15");
        tap(modify, R.id.tv_right);
        assertEquals("密码不正确!", AppRun.toast("密码不正确!", 10000));
        // A refusal keeps the change screen open.
        assertFalse(modify.isFinishing());
        synchronized (backend.store()) {
            assertEquals(Store.md5("secret15"), u.password);
        }
    }

    @Test
    public void signUpUploadsThePickedAvatarOnceTheAccountIsMade() throws Exception {
        LoginMainActivity login = loginScreen();
        AppRun.tapText(login, "注册");
        type(login, R.id.register_tel, "13900001601");
        tap(login, R.id.send_register_tel_code);
        AppRun.confirmDialog("确认");
        AppRun.toast("验证码发送成功", 10000);
        type(login, R.id.register_tel_code, backend.captchaFor("13900001601"));
        type(login, R.id.register_password, "secret16");
        tap(login, R.id.send_register_telephone);
        // Waits for the profile step, where the avatar control is.
        AppRun.shows(login, R.id.register_text_head);
        // the avatar: from the gallery, cropped
        tap(login, R.id.register_text_head);
        // The picture is chosen while no account exists yet; the final check proves it was
        // uploaded once the account was made.
        AppRun.pickPicture(login, "avatar16.jpg");
        type(login, R.id.register_nickname, "Rule16");
        tap(login, R.id.radio_female);
        tap(login, R.id.register_check_arg);
        tap(login, R.id.send_register_profile);
        follow(login, MainActivity.class, 15000);
        synchronized (backend.store()) {
            Store.User u = backend.store().byPhone("13900001601");
            assertFalse("no avatar uploaded", u.avatar.isEmpty());
        }
    }
}
