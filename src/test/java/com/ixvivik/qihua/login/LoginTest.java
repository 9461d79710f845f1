/*
 * Robolectric tests drive the login form through the TestApp and LoginSteps helpers and check the
 * session that results, both from the screen class reached and from state read back from QihuaJni
 * and SharedPreferencesUtil. Each test types credentials, follows the started activities with
 * TestApp.next and asserts on the class it gets. An account in two companies lands on
 * SwitchEnterprise. Picking a row there starts a second login on MainActivity before the main
 * screen opens, so the chooser, that login screen and the main screen must be followed in that
 * order.
 */
package com.ixvivik.qihua.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.setting.SwitchEnterprise;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.ixvivik.qihua.login.LoginSteps.PASSWORD;
import static com.ixvivik.qihua.login.LoginSteps.loginAs;
import static com.ixvivik.qihua.login.LoginSteps.texts;
import static com.ixvivik.qihua.login.LoginSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Log in, auto-login, choose a company. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The app singleton is read on each call, so assertions see the state left by the latest
     * login, including one made by a company switch.
     */
    private static QihuaJni jni() {
        return QIhuaAPP.getInstance().getQIhuaJni();
    }

    @Test
    public void rightPasswordOpensMainScreen() {
        InformationActivity main = loginAs("13800000001", PASSWORD);
        assertEquals("1001001", jni().GetUserAccount());
        // The company id saved for this account name must match the company the login chose, and
        // the saved login state must be true.
        assertEquals(101, SharedPreferencesUtil.getCompanyId(main, "13800000001"));
        assertTrue(SharedPreferencesUtil.getLoginState(main));
    }

    @Test
    public void startedAgainAfterLoginGoesStraightToMainScreen() {
        loginAs("13800000001", PASSWORD);
        // No credentials are typed on this second start, so reaching InformationActivity depends
        // on what the first login saved. IsLogined returning 1 shows that the native session is
        // active again as well.
        Activity last = LoginSteps.restart();
        assertTrue(texts(last), last instanceof InformationActivity);
        assertEquals(1, jni().IsLogined());
    }

    @Test
    public void accountInTwoCompaniesChoosesOne() {
        MainActivity login = TestApp.startToLogin();
        TestApp.typeLogin(login, "13800000002", PASSWORD);
        // Because this account belongs to two companies, the login stops at the chooser rather
        // than the main screen.
        Activity chooser = TestApp.next(login);
        assertTrue(texts(chooser), chooser instanceof SwitchEnterprise);
        String shown = texts(chooser);
        assertTrue(shown, shown.contains("启华示例科技有限公司") && shown.contains("启华分公司"));

        ListView list = chooser.findViewById(R.id.lv_enterprise);
        // Header views come first in ListView positions, so with one header the value is 1 + 1 =
        // 2, the second company. getChildAt uses the same index, which matches the position only
        // while the list's first row is at the top.
        int row = list.getHeaderViewsCount() + 1;   // 启华分公司
        list.performItemClick(list.getChildAt(row), row, row);
        TestApp.idle();
        Activity relogin = TestApp.next(chooser);
        assertTrue(texts(relogin), relogin instanceof MainActivity);
        // Passing the current toast count makes the wait end on a later toast or on a new screen,
        // as tapAndWait does.
        TestApp.awaitAnswer(relogin, ShadowToast.shownToastCount());
        Activity main = TestApp.next(relogin);
        assertTrue(texts(main), main instanceof InformationActivity);
        // The native state now holds the second company's id and its own user account, not the
        // values from the first company.
        assertEquals(102, jni().GetCompID());
        assertEquals("1002001", jni().GetUserAccount());
    }

    /** Picks the row of a company in SwitchEnterprise's list. */
    private static void pick(Activity chooser, String company) {
        // Each row view is built from the adapter rather than taken from laid-out children, so
        // rows are found even before layout.
        ListView list = chooser.findViewById(R.id.lv_enterprise);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows without a name view, such as headers, are skipped.
            if (row.findViewById(R.id.name) != null
                    && company.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                // Pending UI work runs before the click so that the list is settled. The same
                // index serves as both position and id.
                TestApp.idle();
                list.performItemClick(row, i, i);
                TestApp.idle();
                return;
            }
        }
        // The failure message carries the chooser's visible texts, so the missing name can be
        // compared with the names actually shown.
        throw new AssertionError(company + " not in " + texts(chooser));
    }

    /** The re-login that SwitchEnterprise starts (MainActivity type 10010) ends on the main screen. */
    private static InformationActivity relogin(Activity chooser) {
        // The chooser is waited on first, then the login screen it starts. Without the second
        // wait, TestApp.next could run before the main screen was started.
        TestApp.awaitAnswer(chooser, ShadowToast.shownToastCount());
        Activity relogin = TestApp.next(chooser);
        assertTrue(texts(relogin), relogin instanceof MainActivity);
        TestApp.awaitAnswer(relogin, ShadowToast.shownToastCount());
        Activity main = TestApp.next(relogin);
        // The null check keeps the message readable when no screen was started at all.
        assertTrue(main == null ? "no screen" : texts(main), main instanceof InformationActivity);
        return (InformationActivity) main;
    }

    @Test
    public void moreSwitchesToTheOtherCompany() {
        MainActivity login = TestApp.startToLogin();
        TestApp.typeLogin(login, "13800000002", PASSWORD);
        Activity chooser = TestApp.next(login);
        pick(chooser, "启华示例科技有限公司");
        InformationActivity main = relogin(chooser);
        // The first pick sets company 101. The switch back from 更多 must then replace it.
        assertEquals(101, jni().GetCompID());

        LoginSteps.openTab(main, R.id.tabRe04);
        LoginSteps.tap(main, R.id.set_change_company);                        // shown: two companies
        chooser = TestApp.next(main);
        assertTrue(texts(chooser), chooser instanceof SwitchEnterprise);
        assertTrue(texts(chooser), texts(chooser).contains("当前单位"));
        pick(chooser, "启华分公司");
        // The dialog is read straight after the pick, so it is the one the pick opened. Typing the
        // password and tapping its sure button starts the re-login.
        Dialog ask = ShadowDialog.getLatestDialog();                          // no password saved for it yet
        ((EditText) ask.findViewById(R.id.chatgroup_dialog_item_edit)).setText(PASSWORD);
        LoginSteps.tap(ask.findViewById(R.id.chatgroup_dialog_item_sureBtn));
        relogin(chooser);
        // Both the id and the name come from the native layer, showing the switch reached it
        // rather than only the screen.
        assertEquals(102, jni().GetCompID());
        assertEquals("启华分公司", jni().GetCompName());
    }
}
