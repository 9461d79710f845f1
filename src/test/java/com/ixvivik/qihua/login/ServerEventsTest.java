/*
 * Server events from LoginServer reach the app while the main screen is open. Each must end the
 * session with an alert, a cleared saved login state and a return to MainActivity.
 * dialogEndsAtLogin idles so the event is handled, checks the alert text and the login state
 * before tapping 确定, then follows to the login form. Each test chains events: every event ends at
 * the form, and loginAgain from that form opens the main screen for the next event. The form's
 * fields then show what each event keeps.
 */
package com.ixvivik.qihua.login;

import android.app.Activity;
import android.widget.EditText;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.shadows.LoginServer;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixvivik.qihua.login.LoginSteps.PASSWORD;
import static com.ixvivik.qihua.login.LoginSteps.alertText;
import static com.ixvivik.qihua.login.LoginSteps.confirmAlert;
import static com.ixvivik.qihua.login.LoginSteps.loginAs;
import static com.ixvivik.qihua.login.LoginSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What the server does to a session reaches QIhuaAPP's dialogs, which end at the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ServerEventsTest {

    private static LoginServer server() {
        return LoginServer.get();
    }

    /** The dialog says message; 确定 leads to the login screen, logged out and without auto-login. */
    private static MainActivity dialogEndsAtLogin(Activity screen, String message) {
        // The login state is checked before 确定 is tapped, so it must already be cleared while the
        // alert is showing.
        TestApp.idle();
        assertEquals(message, alertText());
        assertFalse(SharedPreferencesUtil.getLoginState(screen));
        confirmAlert();
        Activity login = TestApp.next(screen);
        assertTrue(login == null ? "no screen" : texts(login), login instanceof MainActivity);
        return (MainActivity) login;
    }

    private static InformationActivity loginAgain(MainActivity login, String name, String password) {
        // The caller supplies the name and password, since an event may have emptied the fields or
        // changed the password.
        TestApp.typeLogin(login, name, password);
        Activity main = TestApp.next(login);
        assertTrue(main == null ? "no screen" : texts(main), main instanceof InformationActivity);
        return (InformationActivity) main;
    }

    private static String field(Activity login, int id) {
        return ((EditText) login.findViewById(id)).getText().toString();
    }

    @Test
    public void kickOutPasswordChangeAndConsoleLogoutEndTheSession() {
        InformationActivity main = loginAs("13800000001", PASSWORD);

        server().loginElsewhere("13800000001");                                        // 100005
        MainActivity login = dialogEndsAtLogin(main, "您的账号已在其他设备登录，您已被迫下线");
        // Being logged in elsewhere keeps the typed password on the form.
        assertEquals(PASSWORD, field(login, R.id.main_passWord_editText));

        main = loginAgain(login, "13800000001", PASSWORD);
        server().passwordChangedElsewhere("13800000001", "Other2024");                  // 100010
        login = dialogEndsAtLogin(main, "您的密码已被修改，请重新登录");
        // A password change clears the password field but keeps the name.
        assertEquals("", field(login, R.id.main_passWord_editText));                  // exitType 0
        assertEquals("13800000001", field(login, R.id.main_userName_editText));

        // The next login must use the password the server set, since the old one no longer works.
        main = loginAgain(login, "13800000001", "Other2024");
        server().consoleLogout("13800000001");                                          // 100028
        // The message carries the user account that LoginTest reads for this login.
        dialogEndsAtLogin(main, "您的账号 1001001 已被服务器下线");
    }

    @Test
    public void removedRefusedDeviceAndExpiredCompanyEndAtLogin() {
        InformationActivity main = loginAs("13800000004", PASSWORD);
        server().removeFromCompany("13800000004", 101);                                 // 100007
        // Removal from the company clears both the name and the password fields.
        MainActivity login = dialogEndsAtLogin(main, "您已被移出企业，请重新登录");
        assertEquals("", field(login, R.id.main_userName_editText));                  // exitType 2
        assertEquals("", field(login, R.id.main_passWord_editText));

        main = loginAgain(login, "13800000005", PASSWORD);
        server().refuseThisDevice("13800000005");                                       // 100027
        login = dialogEndsAtLogin(main, "此设备已被禁止登录");
        // A login retried on the refused device is met by an alert on the login form itself, so
        // that form serves as the source screen.
        TestApp.typeLogin(login, "13800000005", PASSWORD);                             // 200002 status 19
        login = dialogEndsAtLogin(login, "此设备未通过验证，请在已登录的设备上授权");

        main = loginAgain(login, "13800000001", PASSWORD);
        server().expireCompany(101);                                                    // 200002 status 14
        // the main screen meets status 14 itself (toast, logout) and closes, so QIhuaAPP's
        // showExitDialog(3) finds the screen closing and goes to the login screen without its dialog
        TestApp.idle();
        // With no alert in this case, the test checks the toast, the cleared login state, the
        // closing main screen and the login screen that follows.
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("服务到期,请联系管理员"));
        assertFalse(SharedPreferencesUtil.getLoginState(main));
        assertTrue(main.isFinishing());
        assertTrue(TestApp.next(main) instanceof MainActivity);
    }
}
