/*
 * Checks the rules a new password must pass before the server is asked, on both the
 * change-password screen and the forgot-password screens. submit reuses one AmendPasswordActivity
 * for every refused case: it types the three fields, expects one exact toast and requires the
 * screen to stay open. Each refused case changes one thing from an otherwise valid input. The
 * forgot-password test reads the SMS codes that LoginServer recorded, so it can show that a code
 * is replaced once a new one is requested.
 */
package com.ixvivik.qihua.login;

import android.app.Activity;
import android.os.Looper;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.shadows.LoginServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

import static com.ixvivik.qihua.login.LoginSteps.PASSWORD;
import static com.ixvivik.qihua.login.LoginSteps.tap;
import static com.ixvivik.qihua.login.LoginSteps.tapAndWait;
import static com.ixvivik.qihua.login.LoginSteps.texts;
import static com.ixvivik.qihua.login.LoginSteps.toast;
import static com.ixvivik.qihua.login.LoginSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules under the password jobs: what a new password must be, and the check code. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRulesTest {

    /**
     * One exact toast text covers every format failure below, from too short to letters only.
     */
    private static final String FORMAT = "密码为6-16位字母、数字和符号的组合，不支持特殊字符";

    /**
     * Plain tap idles the main looper but does not wait for worker threads, so each refused case
     * must show its toast at once.
     */
    private static void submit(Activity amend, String old, String pw, String again, String message) {
        type(amend, R.id.edit_oldPwd, old);
        type(amend, R.id.edit_newped, pw);
        type(amend, R.id.edit_con_newped, again);
        tap(amend, R.id.btn_commitpwd);
        assertEquals(message, toast());
        // A finishing screen here would mean the change was accepted, which none of these inputs
        // may do.
        assertFalse(amend.isFinishing());
    }

    @Test
    public void changePasswordRefusesWhatBreaksTheRules() {
        InformationActivity main = LoginSteps.loginAs("13800000001", PASSWORD);
        LoginSteps.openTab(main, R.id.tabRe04);
        tap(main, R.id.set_layout_pwd);
        Activity amend = TestApp.next(main);
        submit(amend, "", "Xyz987654", "Xyz987654", "原密码不能为空");
        submit(amend, "Abc12345", "Xyz987654", "Xyz987654", "原密码不正确");
        // Example: "Ab1" has 3 characters, under the minimum of 6, and the next input has 17, over
        // 16.
        submit(amend, PASSWORD, "Ab1", "Ab1", FORMAT);                                   // too short
        submit(amend, PASSWORD, "12345678901234567", "12345678901234567", FORMAT);       // too long
        submit(amend, PASSWORD, "98765432", "98765432", FORMAT);                         // digits only
        submit(amend, PASSWORD, "Abc 12345", "Abc 12345", FORMAT);                       // a space
        submit(amend, PASSWORD, "密码Abc123", "密码Abc123", FORMAT);                       // Chinese
        submit(amend, PASSWORD, "Xyz987654", "Xyz98765", "两次密码输入不一致");
        submit(amend, PASSWORD, PASSWORD, PASSWORD, "修改的新密码不能与原密码一致");
        // Only the two new fields are typed again. The old-password field still holds PASSWORD
        // from the last submit. Letters mixed with symbols pass, whereas letters alone fail on the
        // forgot-password screen below.
        type(amend, R.id.edit_newped, "abc!@#$%^");                                   // letters and symbols: allowed
        type(amend, R.id.edit_con_newped, "abc!@#$%^");
        // tapAndWait is used because an accepted change goes on to the server.
        LoginSteps.tapAndWait(amend, R.id.btn_commitpwd);
        assertEquals("密码修改成功", toast());
    }

    @Test
    public void forgotPasswordChecksTheMobileAndTheLastSmsCode() {
        MainActivity login = TestApp.startToLogin();
        tap(login, R.id.main_forget_passWord_btn);
        Activity phone = TestApp.next(login);
        // Ten digits, one short of a mobile number, is refused on the screen without any wait.
        type(phone, R.id.fragment_main_telEdit, "1380000000");
        tap(phone, R.id.btnlogin);
        assertEquals("请输入正确手机号", toast());
        type(phone, R.id.fragment_main_telEdit, "13900000009");                          // no such account
        tapAndWait(phone, R.id.btnlogin);
        assertEquals("验证码发送失败，稍后再试", toast());
        // When sending fails, no code screen may be started.
        assertNull(TestApp.next(phone));

        type(phone, R.id.fragment_main_telEdit, "13800000001");
        tapAndWait(phone, R.id.btnlogin);
        Activity code = TestApp.next(phone);
        // The code is read from the test server right after it is sent, before any resend can
        // replace it.
        String first = LoginServer.get().smsCode("13800000001");
        type(code, R.id.fragment_main_authCodeEdit, "000000");
        tap(code, R.id.btnlogin);
        assertEquals("请输入正确验证码", toast());

        // Timed main-looper messages run 61 seconds ahead, so that the resend button answers the
        // tap that follows.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));       // the count-down ends
        tapAndWait(code, R.id.fragment_main_authCodeBtn);                                // 重新获取
        assertEquals("验证码发送成功", toast());
        String second = LoginServer.get().smsCode("13800000001");
        // If the two codes were equal, the next check could not show that the old code is refused.
        assertFalse(first.equals(second));
        type(code, R.id.fragment_main_authCodeEdit, first);                              // the old code
        tap(code, R.id.btnlogin);
        assertEquals("请输入正确验证码", toast());
        type(code, R.id.fragment_main_authCodeEdit, second);
        tapAndWait(code, R.id.btnlogin);
        Activity newPw = TestApp.next(code);
        assertTrue(texts(newPw), newPw instanceof LoginForgetpwnew);
        // Eight letters and no digits fail the same format rule as the change screen.
        type(newPw, R.id.fragment_main_newPWEdit, "abcdefgh");                          // letters only
        type(newPw, R.id.fragment_main_surePWEdit, "abcdefgh");
        tap(newPw, R.id.btnlogin);
        assertEquals(FORMAT, toast());
    }
}
