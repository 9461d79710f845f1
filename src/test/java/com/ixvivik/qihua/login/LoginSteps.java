package com.ixvivik.qihua.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivik.qihua.AppStart;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.StartPageActivity;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.fragmentTab.InformationActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** Steps of the login and main-screen tests, as a person does them. */
public class LoginSteps {

    public static final String PASSWORD = "Abc123456";

    /** Logs in from the app's start and returns the main screen. */
    public static InformationActivity loginAs(String name, String password) {
        Activity main = TestApp.login(name, password);
        assertTrue(main == null ? "no screen, toast: " + toast() : AppStart.describe(main), main instanceof InformationActivity);
        return (InformationActivity) main;
    }

    /** Starts the app again from its launcher (as after closing it); returns the screen it ends on. */
    public static Activity restart() {
        List<Activity> screens = AppStart.follow(StartPageActivity.class, null);
        TestApp.idle();
        return screens.get(screens.size() - 1);
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps a view and lets the app's threads and events run. */
    public static void tap(View view) {
        TestApp.idle();
        assertTrue("not shown: " + view, view.isShown() && view.isEnabled());
        view.performClick();
        TestApp.idle();
    }

    public static void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    /** Taps and waits for a toast or a new screen (the app's worker threads and the server's events). */
    public static void tapAndWait(Activity screen, int id) {
        int toasts = ShadowToast.shownToastCount();
        tap(screen, id);
        TestApp.awaitAnswer(screen, toasts);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The app's alert (view/UIAlertView) shown last and still showing. */
    public static Dialog alert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && dialog.getWindow().findViewById(R.id.alertDialog_content) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no alert showing");
    }

    /** The message of the app's alert. */
    public static String alertText() {
        return ((TextView) alert().getWindow().findViewById(R.id.alertDialog_content)).getText().toString();
    }

    /** Taps 确定 on the app's alert. */
    public static void confirmAlert() {
        tap(alert().getWindow().findViewById(R.id.alertDialog_ok));
    }

    /** Opens a tab of the main screen (tabRe01 消息 … tabRe04 更多). */
    public static void openTab(InformationActivity main, int tabId) {
        tap(main, tabId);
    }

    /** 更多 → 退出登录 → 确定; returns the login screen. */
    public static MainActivity logout(InformationActivity main) {
        openTab(main, R.id.tabRe04);
        tap(main, R.id.set_layout_exitBtn);
        int toasts = ShadowToast.shownToastCount();
        confirmAlert();
        TestApp.awaitAnswer(main, toasts);
        Activity login = TestApp.next(main);
        assertTrue(login == null ? "no screen" : AppStart.describe(login), login instanceof MainActivity);
        return (MainActivity) login;
    }

    public static String texts(Activity screen) {
        return AppStart.describe(screen);
    }
}
