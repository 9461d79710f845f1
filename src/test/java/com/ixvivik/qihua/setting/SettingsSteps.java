package com.ixvivik.qihua.setting;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.MotionEvent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixvivik.qihua.view.gesturelock.LockPatternView;
import org.robolectric.shadows.ShadowActivityManager;
import java.util.Collections;
import java.util.List;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import com.ixvivik.qihua.contacts.names.NamesFragment;
import com.ixvivik.qihua.fragmentTab.MyPhoneListFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.login.MainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps shared by the settings-area tests: log in, open a row of the 更多 tab, answer dialogs. */
public class SettingsSteps {

    /** Grants what the app asks for on start, then logs in as 张三 and returns the main screen. */
    public static Activity loginZhangSan() {
        return login("13800000001", "Abc123456");
    }

    /** Logs in from the app's start, waiting (up to 30 s of real time) for the main screen. */
    public static Activity login(String name, String password) {
        grant();
        MainActivity login = TestApp.startToLogin();
        TestApp.typeLogin(login, name, password);
        waitUntil(() -> login.isFinishing());
        return TestApp.next(login);
    }

    /** Lets the app's threads and the main looper run until the condition holds (at most 30 s of real time). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        TestApp.idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            TestApp.idle();
        }
    }

    public static void grant() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_SMS, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Taps the 更多 tab, then the given row of it; returns the screen the row opens. */
    public static Activity openFromMore(Activity main, int rowId) {
        main.findViewById(R.id.tabRe04).performClick();
        TestApp.idle();
        return tap(main, rowId);
    }

    /** Taps a view of the screen and returns the screen it opened. */
    public static Activity tap(Activity screen, int viewId) {
        screen.findViewById(viewId).performClick();
        TestApp.idle();
        return TestApp.next(screen);
    }

    public static void type(Activity screen, int editId, String text) {
        ((EditText) screen.findViewById(editId)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The dialog shown last. */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps 确定 (the right-hand button) of the app's alert shown last; returns its message. */
    public static String confirm() {
        Dialog d = dialog();
        String message = ((TextView) d.findViewById(R.id.alertDialog_content)).getText().toString();
        d.findViewById(R.id.alertDialog_ok).performClick();
        TestApp.idle();
        return message;
    }

    /** Types into the latest dialog's field and taps its button. */
    public static void answerDialog(int editId, String text, int buttonId) {
        Dialog d = dialog();
        ((EditText) d.findViewById(editId)).setText(text);
        d.findViewById(buttonId).performClick();
        TestApp.idle();
    }

    /** Hands the result the child screen finished with back to the screen that started it for a result. */
    public static void returnResult(Activity parent, Activity child) {
        Intent started = child.getIntent();
        Shadows.shadowOf(parent).receiveResult(started, Shadows.shadowOf(child).getResultCode(),
                Shadows.shadowOf(child).getResultIntent());
        TestApp.idle();
    }

    /** Draws a pattern on the lock view with one finger; cells are numbered 0..8 row by row. */
    public static void draw(LockPatternView view, int... cells) {
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        for (int i = 0; i < cells.length; i++) {
            float x = (cells[i] % 3) * w + w / 2;
            float y = (cells[i] / 3) * h + h / 2;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, action, x, y, 0));
        }
        int last = cells[cells.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(0, cells.length * 50, MotionEvent.ACTION_UP,
                (last % 3) * w + w / 2, (last / 3) * h + h / 2, 0));
        TestApp.idle();
    }

    /** The screen goes dark while the app is shown, then the person comes back to it. */
    public static void sleepAndWake(Activity shown) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowActivityManager am = Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        am.setTasks(tasks(new ComponentName("com.android.systemui", "com.android.systemui.Keyguard")));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(shown);
        TestApp.idle();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        am.setTasks(tasks(shown.getComponentName()));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(shown);
        TestApp.idle();
    }

    /** The screen is covered by another screen of the app and shown again (the app stays in front). */
    public static void pauseAndResumeInFront(Activity shown) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivityManager am = Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        am.setTasks(tasks(shown.getComponentName()));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(shown);
        TestApp.idle();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(shown);
        TestApp.idle();
    }

    private static List<ActivityManager.RunningTaskInfo> tasks(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        task.baseActivity = top;
        return Collections.singletonList(task);
    }

    /** Taps a tile of the 应用 tab and returns the screen it opens. */
    public static Activity openApp(Activity main, String name) {
        main.findViewById(R.id.tabRe03).performClick();
        TestApp.idle();
        android.widget.AdapterView<?> grid = main.findViewById(R.id.dragGridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof com.ixvivik.qihua.fragmentTab.soft.SoftBean
                    && name.equals(((com.ixvivik.qihua.fragmentTab.soft.SoftBean) item).softName)) {
                grid.performItemClick(null, i, i);
                TestApp.idle();
                return TestApp.next(main);
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** 应用 → 会议通知 → +: the form of a new meeting notice. */
    public static Activity newMeetingForm(Activity main) {
        return tap(openApp(main, "会议通知"), R.id.iv_add);
    }

    /** 通讯录 → 百家姓: the list of people, once the person's row is there. */
    public static ListView namesList(Activity main, String name) {
        main.findViewById(R.id.tabRe02).performClick();
        TestApp.idle();
        MyPhoneListFragment tab = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MyPhoneListFragment) {
                tab = (MyPhoneListFragment) f;
            }
        }
        find(tab.getView().findViewById(R.id.indicator), "百家姓").performClick();
        TestApp.idle();
        ListView list = null;
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f instanceof NamesFragment) {
                list = f.getView().findViewById(R.id.names_listview);
            }
        }
        final ListView names = list;
        waitUntil(() -> rowOf(names, name) >= 0);
        return names;
    }

    /** The row of 百家姓 showing the person (built by the list's adapter). */
    public static View nameRow(ListView names, String name) {
        return names.getAdapter().getView(rowOf(names, name), null, names);
    }

    /** 通讯录 → 百家姓 → the person's row: returns the contact card. */
    public static Activity contactCard(Activity main, String name) {
        ListView names = namesList(main, name);
        int row = rowOf(names, name);
        if (row < 0) {
            throw new AssertionError("no " + name + " in 百家姓");
        }
        Shadows.shadowOf(names).performItemClick(row + names.getHeaderViewsCount());
        TestApp.idle();
        return TestApp.next(main);
    }

    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), name) != null) {
                return i;
            }
        }
        return -1;
    }

    /** The first visible text view under root showing exactly text. */
    public static View find(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The entries of the list pop-up (view/ListPopup) shown last. */
    public static List<String> popupEntries() {
        ListView list = popupList();
        List<String> out = new java.util.ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return out;
    }

    /** Taps the entry of the list pop-up shown last that contains the text. */
    public static void choose(String entry) {
        ListView list = popupList();
        List<String> entries = popupEntries();
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).contains(entry)) {
                Shadows.shadowOf(list).performItemClick(i);
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no " + entry + " in " + entries);
    }

    private static ListView popupList() {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(R.id.lv_list);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static boolean shown(View v) {
        return v != null && v.getVisibility() == View.VISIBLE;
    }
}
