/*
 * Checks the login form's answers and the app's own login on start. refused types a name and
 * password, then expects a toast while the form stays. The first test walks through empty fields
 * and server statuses 3, 14, 4 and 15, and checks that a refused login saves no company. The
 * second test removes one saved item at a time (company, password, login state), restarts, and
 * puts it back before the next step, so each restart lacks exactly one item.
 */
package com.ixvivik.qihua.login;

import android.app.Activity;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.setting.SwitchEnterprise;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixvivik.qihua.login.LoginSteps.PASSWORD;
import static com.ixvivik.qihua.login.LoginSteps.loginAs;
import static com.ixvivik.qihua.login.LoginSteps.restart;
import static com.ixvivik.qihua.login.LoginSteps.texts;
import static com.ixvivik.qihua.login.LoginSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the login rests on: the answers to a login attempt, and when the app logs in by itself. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    /** Tries a login on the form; the login screen stays and shows the app's message. */
    private static void refused(MainActivity login, String name, String password, String message) {
        TestApp.typeLogin(login, name, password);
        assertEquals(message, toast());
        // No next screen is started, so the app stays on the form.
        assertNull(TestApp.next(login));
    }

    @Test
    public void eachLoginAnswerHasItsOwnOutcome() {
        MainActivity login = TestApp.startToLogin();
        // Each empty field is refused with its own message.
        refused(login, "", PASSWORD, "用户名不能为空");
        refused(login, "13800000001", "", "密码不能为空");
        refused(login, "13900000009", PASSWORD, "用户不存在");                 // status 3
        refused(login, "13800000003", PASSWORD, "服务到期，请联系管理员");      // status 14
        // A refused login saves no company for the name, so the stored id stays 0.
        assertEquals(0, SharedPreferencesUtil.getCompanyId(login, "13800000003"));

        refused(login, "13800000001", "Abc1234567", "密码错误");               // status 4
        assertEquals(0, SharedPreferencesUtil.getCompanyId(login, "13800000001"));
        // QihuaJni holds no company either.
        assertEquals(0, QIhuaAPP.getInstance().getQIhuaJni().GetUseCompID());

        TestApp.typeLogin(login, "13800000002", PASSWORD);                     // status 15
        // Status 15 gets past the form and leads to SwitchEnterprise.
        assertTrue(TestApp.next(login) instanceof SwitchEnterprise);
    }

    @Test
    public void theAppLogsInByItselfOnlyWithStateNamePasswordAndCompany() {
        InformationActivity main = loginAs("13800000001", PASSWORD);
        // With everything saved, a restart skips the form and lands on the main screen.
        Activity again = restart();
        assertTrue(texts(again), again instanceof InformationActivity);

        SharedPreferencesUtil.putCompanyId(main, "13800000001", 0);           // no company saved
        assertTrue(texts(again = restart()), again instanceof MainActivity);
        SharedPreferencesUtil.putCompanyId(main, "13800000001", 101);

        // The password is stored per company, here 101, the id restored just above.
        SharedPreferencesUtil.putPassWord(main, 101, "");                     // no password saved
        assertTrue(texts(again = restart()), again instanceof MainActivity);
        SharedPreferencesUtil.putPassWord(main, 101, PASSWORD);

        SharedPreferencesUtil.putLoginState(main, false);                     // logged out
        again = restart();
        assertTrue(texts(again), again instanceof MainActivity);
        // After a logout the form opens with the last name already filled in.
        assertTrue(texts(again), texts(again).contains("13800000001"));       // the form is filled in
    }
}
