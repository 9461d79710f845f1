package com.ixvivik.qihua.soft.schedule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.fragmentTab.soft.SoftBean;
import com.ixvivik.qihua.login.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** What a person does on the schedule and room screens; shared by the schedule and rooms tests. */
public class ScheduleSteps {

    public static final String PASSWORD = "Abc123456";
    public static final String ZHANGSAN = "13800000001";   // 张三 1001, approves 第一会议室 and 多功能厅
    public static final String WANGFANG = "13800000004";   // 王芳 1003
    public static final String ZHAOMIN = "13800000005";    // 赵敏 1004

    /** Logs in from the app's start and waits for the main screen. */
    public static Activity login(String mobile) {
        inForeground();
        MainActivity login = TestApp.startToLogin();
        TestApp.typeLogin(login, mobile, PASSWORD);
        return waitForMain(login);
    }

    /** The system's task list shows the app on top (screens that pause ask it). */
    static void inForeground() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.app.ActivityManager am = (android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.baseActivity = new android.content.ComponentName(app, InformationActivity.class);
        task.topActivity = task.baseActivity;
        Shadows.shadowOf(am).setTasks(java.util.Collections.singletonList(task));
    }

    private static Activity waitForMain(Activity login) {
        for (int i = 0; i < 20; i++) {
            Activity main = next(login);
            if (main instanceof InformationActivity) {
                return main;
            }
            TestApp.idle();
        }
        fail("main screen not reached");
        return null;
    }

    /** 更多 → 退出 → 确定, then logs in as another person. */
    public static Activity switchUser(Activity main, String mobile) {
        ((RadioButton) main.findViewById(R.id.tabRe04)).performClick();
        TestApp.idle();
        main.findViewById(R.id.set_layout_exitBtn).performClick();
        TestApp.idle();
        confirm("确定");
        Activity login = next(main);
        assertTrue("login screen after logout", login instanceof MainActivity);
        TestApp.typeLogin((MainActivity) login, mobile, PASSWORD);
        return waitForMain(login);
    }

    /** Opens a tile of the 应用 tab by its name. */
    public static Activity openTile(Activity main, String name) {
        ((RadioButton) main.findViewById(R.id.tabRe03)).performClick();
        TestApp.idle();
        AdapterView<?> grid = main.findViewById(R.id.dragGridView);
        assertNotNull("应用 grid", grid);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            SoftBean bean = (SoftBean) grid.getAdapter().getItem(i);
            names.add(bean.softName);
            if (name.equals(bean.softName)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                TestApp.idle();
                return next(main);
            }
        }
        fail("no tile " + name + " in " + names);
        return null;
    }

    /** Opens the row of the 消息 tab that shows this title. */
    public static Activity openMessageRow(Activity main, String title) {
        ((RadioButton) main.findViewById(R.id.tabRe01)).performClick();
        TestApp.idle();
        ListView list = findList(main.getWindow().getDecorView(), title);
        assertNotNull("消息 row " + title + " in " + texts(main), list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(title)) {
                list.performItemClick(row, i, i);
                TestApp.idle();
                return next(main);
            }
        }
        fail("no row " + title);
        return null;
    }

    private static ListView findList(View root, String text) {
        if (root instanceof ListView && root.getVisibility() == View.VISIBLE) {
            ListView list = (ListView) root;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                    return list;
                }
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView found = findList(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The screen started last, built and resumed (intents without a component, such as permission
     * requests, are passed over; a pop-up screen of a pushed item counts only when nothing else was
     * started); null when none.
     */
    public static Activity next(Activity from) {
        Intent found = null;
        Intent popup = null;
        for (Intent i; (i = Shadows.shadowOf(from).getNextStartedActivity()) != null
                || (i = Shadows.shadowOf(from.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() == null) {
                continue;
            }
            // the pop-up screens of pushed items come up on their own; the person passes them by
            if (i.getComponent().getClassName().endsWith(".ScreenPopupActivity")) {
                popup = i;
            } else {
                found = i;
            }
        }
        found = found == null ? popup : found;
        return found == null ? null : build(found);
    }

    /** The screen started for a result: the request code is kept so the result can be handed back. */
    public static Intent nextIntent(Activity from) {
        Intent found = null;
        for (Intent i; (i = Shadows.shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) {
                found = i;
            }
        }
        return found;
    }

    private static final java.util.Map<Activity, ActivityController<? extends Activity>> controllers =
            new java.util.WeakHashMap<Activity, ActivityController<? extends Activity>>();

    public static Activity build(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
            controllers.put(c.get(), c);
            TestApp.idle();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hands the result the child screen finished with back to the screen that started it (as the system
     * does when the child closes); returns the parent.
     */
    public static Activity returnTo(Activity parent, Activity child) {
        assertTrue(child.getClass().getSimpleName() + " closed", child.isFinishing());
        org.robolectric.shadows.ShadowActivity child$ = Shadows.shadowOf(child);
        ActivityController<? extends Activity> c = controllers.get(parent);
        if (c != null) {
            c.pause();
        }
        Shadows.shadowOf(parent).receiveResult(child.getIntent(), child$.getResultCode(), child$.getResultIntent());
        if (c != null) {
            c.resume();
        }
        TestApp.idle();
        return parent;
    }

    /** The person comes back to this screen after the one on top of it closed (without a result). */
    public static void comeBack(Activity screen) {
        ActivityController<? extends Activity> c = controllers.get(screen);
        c.pause().resume();
        TestApp.idle();
    }

    /** Taps the button with this text in the dialog on top (the app's UIAlertView or an AlertDialog). */
    public static void confirm(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("dialog", dialog);
        View button = findText(dialog.getWindow().getDecorView(), text);
        assertNotNull("button " + text + " in " + texts(dialog.getWindow().getDecorView()), button);
        button.performClick();
        TestApp.idle();
    }

    /** The first visible view whose text is exactly this. */
    public static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static View findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** Taps the visible view showing this text (or its clickable parent). */
    public static void tap(Activity activity, String text) {
        View v = findText(activity, text);
        assertNotNull("'" + text + "' on " + texts(activity), v);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        TestApp.idle();
    }

    /** Every text shown under root, joined with '|'. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                sb.append(t).append('|');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    /** The texts of every row of a list (the adapter's views). */
    public static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        int header = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        int footer = list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0;
        for (int i = header; i < adapter.getCount() - footer; i++) {
            rows.add(texts(adapter.getView(i, null, list)));
        }
        return rows;
    }

    /** Taps row i (counted without headers) as the list does. */
    public static void tapRow(AdapterView<?> list, int position) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        int header = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        list.performItemClick(adapter.getView(position + header, null, list), position + header, position + header);
        TestApp.idle();
    }

    /** Long-presses row i (counted without headers). */
    public static void longPressRow(AdapterView<?> list, int position) {
        int header = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
        l.onItemLongClick(list, null, position + header, position + header);
        TestApp.idle();
    }

    /** Rows of the logged-in person's local database, read as the app reads it (through the natives). */
    public static List<String[]> dbRows(String sql) {
        com.ixvivik.qihua.jni.QihuaJni jni = com.ixvivik.qihua.jni.QihuaJni.getInstance(null);
        long h = jni.DBExecSql(sql);
        List<String[]> rows = new ArrayList<String[]>();
        int columns = sql.substring(6, sql.toUpperCase().indexOf(" FROM ")).split(",").length;
        for (int r = 0; r < jni.DBGetRecordCount(h); r++) {
            String[] row = new String[columns];
            for (int c = 0; c < columns; c++) {
                row[c] = jni.DBGetStrValue(h, r, c);
            }
            rows.add(row);
        }
        jni.DBRelease(h);
        return rows;
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
