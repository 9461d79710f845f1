/*
 * Changes one account's password by two paths and proves each change by logging out and in again.
 * One path is the forgot-password flow over three screens, using the SMS code LoginServer holds.
 * The other is AmendPasswordActivity from the 更多 tab. After each change the old password must be
 * refused on the login form and the new one must reach the main screen. A third test checks that
 * logout clears the session, so the next start shows the form.
 */
package com.ixvivik.qihua.login;

import android.app.Activity;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.shadows.LoginServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.ixvivik.qihua.login.LoginSteps.PASSWORD;
import static com.ixvivik.qihua.login.LoginSteps.loginAs;
import static com.ixvivik.qihua.login.LoginSteps.logout;
import static com.ixvivik.qihua.login.LoginSteps.restart;
import static com.ixvivik.qihua.login.LoginSteps.tap;
import static com.ixvivik.qihua.login.LoginSteps.tapAndWait;
import static com.ixvivik.qihua.login.LoginSteps.texts;
import static com.ixvivik.qihua.login.LoginSteps.toast;
import static com.ixvivik.qihua.login.LoginSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Forgot password, change password, log out. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /** The login form takes name and password: the main screen, or the form with the app's message. */
    private static Activity tryLogin(MainActivity login, String password) {
        // When no screen starts, the form itself is returned, so a refused login shows up as
        // MainActivity and a good one as InformationActivity.
        TestApp.typeLogin(login, "13800000001", password);
        Activity next = TestApp.next(login);
        return next == null ? login : next;
    }

    @Test
    public void forgottenPasswordIsSetAgainWithTheSmsCode() {
        MainActivity login = TestApp.startToLogin();
        tap(login, R.id.main_forget_passWord_btn);
        Activity phone = TestApp.next(login);
        assertTrue(texts(phone), phone instanceof LoginForgetpw);

        type(phone, R.id.fragment_main_telEdit, "13800000001");
        tapAndWait(phone, R.id.btnlogin);                                     // SendCheckCode
        Activity code = TestApp.next(phone);
        assertTrue(texts(code), code instanceof LoginForgetpwnext);
        assertTrue(texts(code), texts(code).contains("13800000001"));

        // The code typed is the one the test server holds for this number.
        type(code, R.id.fragment_main_authCodeEdit, LoginServer.get().smsCode("13800000001"));
        tapAndWait(code, R.id.btnlogin);                                      // DownloadCompanyInfo
        Activity newPw = TestApp.next(code);
        assertTrue(texts(newPw), newPw instanceof LoginForgetpwnew);

        type(newPw, R.id.fragment_main_newPWEdit, "New#2024x");
        type(newPw, R.id.fragment_main_surePWEdit, "New#2024x");
        tapAndWait(newPw, R.id.btnlogin);                                     // CheckPasswordFormat, ForgetChangePassword
        assertEquals("密码修改成功", toast());
        // After its success toast the app logs in with the new password by itself, so the test
        // follows the login screen and then the main screen. The cast below fails at once if some
        // other screen opens.
        Activity relogin = TestApp.next(newPw);                               // logs in with the new password
        assertTrue(texts(relogin), relogin instanceof MainActivity);
        TestApp.awaitAnswer(relogin, ShadowToast.shownToastCount());
        InformationActivity main = (InformationActivity) TestApp.next(relogin);

        login = logout(main);
        // The old password is tried first. A successful login would leave the form, so the new
        // password can only be tried last.
        assertTrue(tryLogin(login, PASSWORD) instanceof MainActivity);
        assertEquals("密码错误", toast());
        assertTrue(tryLogin(login, "New#2024x") instanceof InformationActivity);
    }

    @Test
    public void passwordIsChangedFromMore() {
        InformationActivity main = loginAs("13800000001", PASSWORD);
        LoginSteps.openTab(main, R.id.tabRe04);
        tap(main, R.id.set_layout_pwd);
        Activity amend = TestApp.next(main);
        assertTrue(texts(amend), amend instanceof AmendPasswordActivity);
        type(amend, R.id.edit_oldPwd, PASSWORD);
        type(amend, R.id.edit_newped, "Xyz987654");
        type(amend, R.id.edit_con_newped, "Xyz987654");
        tapAndWait(amend, R.id.btn_commitpwd);                                // ChangePassword → 200009
        assertEquals("密码修改成功", toast());
        // Success closes the screen, unlike the refused cases, where it must stay open.
        assertTrue(amend.isFinishing());

        // Logout runs from the main screen object. The closed change screen is not used again.
        MainActivity login = logout(main);
        assertTrue(tryLogin(login, PASSWORD) instanceof MainActivity);
        assertEquals("密码错误", toast());
        assertTrue(tryLogin(login, "Xyz987654") instanceof InformationActivity);
    }

    @Test
    public void logoutFromMoreReturnsToLoginAndTheNextStartShowsTheForm() {
        InformationActivity main = loginAs("13800000001", PASSWORD);
        MainActivity login = logout(main);
        // IsLogined drops to 0 after logout. Unlike a restart after login, the next start
        // therefore ends on the login form.
        assertEquals(0, com.ixvivik.qihua.QIhuaAPP.getInstance().getQIhuaJni().IsLogined());
        Activity again = restart();
        assertTrue(texts(again), again instanceof MainActivity);
    }
}
