package com.ixvivik.qihua.soft.notice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixvivik.qihua.AppStart;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.fragmentTab.soft.SoftBean;
import com.ixvivik.qihua.shadows.NativeDatabase;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Steps of a person using the notices, meetings, reports, collection and news screens; shared by their tests. */
public class NoticeSteps {

    public static final String PWD = "Abc123456";
    public static final String ZHANGSAN = "13800000001", LISI = "13800000002", WANGFANG = "13800000004", ZHAOMIN = "13800000005";

    /** Logs in (李四 picks company 101) and returns the main screen. */
    public static Activity login(String mobile) {
        // a new app process: no singleton of an earlier run (the place search keeps the old main thread's handler)
        org.robolectric.util.ReflectionHelpers.setStaticField(com.ixvivik.qihua.soft.location.manager.PoiSearchManager.class,
                "instance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.ixvivik.qihua.soft.location.manager.MapManager.class,
                "instance", null);
        Activity main = TestApp.login(mobile, PWD);
        if (!(main instanceof com.ixvivik.qihua.fragmentTab.InformationActivity)) {
            // 多企业账号：选择企业后才进入主界面
            throw new IllegalStateException("login of " + mobile + " ended on " + (main == null ? "null" : AppStart.describe(main)));
        }
        return main;
    }

    /** 更多 → 退出登录 → 确定, then logs in as another person; returns their main screen. */
    public static Activity switchUser(Activity main, String mobile) {
        ((RadioButton) main.findViewById(R.id.tabRe04)).performClick();
        TestApp.idle();
        main.findViewById(R.id.set_layout_exitBtn).performClick();
        TestApp.idle();
        answerDialog(true);
        Activity login = TestApp.next(main);
        if (!(login instanceof com.ixvivik.qihua.login.MainActivity)) {
            throw new AssertionError("no login screen after logout: " + (login == null ? null : AppStart.describe(login)));
        }
        TestApp.typeLogin((com.ixvivik.qihua.login.MainActivity) login, mobile, PWD);
        for (int i = 0; i < 20; i++) {
            Activity next = TestApp.next(login);
            if (next instanceof com.ixvivik.qihua.fragmentTab.InformationActivity) {
                return next;
            }
            TestApp.idle();
        }
        throw new AssertionError("main screen of " + mobile + " not reached");
    }

    /** Taps a tile of the 应用 tab and returns the screen it opens. */
    public static Activity openApp(Activity main, String name) {
        ((RadioButton) main.findViewById(R.id.tabRe03)).performClick();
        TestApp.idle();
        AdapterView<?> grid = main.findViewById(R.id.dragGridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof SoftBean && name.equals(((SoftBean) item).softName)) {
                grid.performItemClick(grid.getChildCount() > i ? grid.getChildAt(i) : null, i, i);
                TestApp.idle();
                return TestApp.next(main);
            }
        }
        throw new AssertionError("no tile " + name + " in " + AppStart.describe(main));
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + a.getResources().getResourceEntryName(id) + " in " + AppStart.describe(a));
        }
        v.performClick();
        TestApp.idle();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Closes `top` and comes back to `screen` (paused while `top` was shown, resumed now). */
    public static void back(Activity top, Activity screen) {
        if (top != null) {
            top.finish();
        }
        // the device's task list: this app in front (the app looks at it when a screen pauses)
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = screen.getComponentName();
        task.baseActivity = screen.getComponentName();
        Shadows.shadowOf((android.app.ActivityManager) screen.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnResume(screen);
        TestApp.idle();
    }

    /** Taps the item with this text in the menu popup shown last. */
    public static void popupItem(String text) {
        PopupWindow popup = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View found = find(popup.getContentView(), text);
        ListView list = findList(popup.getContentView());
        if (list != null) {
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (find(list.getAdapter().getView(i, null, list), text) != null) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    TestApp.idle();
                    return;
                }
            }
            throw new AssertionError("no popup item " + text);
        }
        found.performClick();
        TestApp.idle();
    }

    /** Answers the UIAlertView shown last with its 确定 (true) or 取消 (false). */
    public static void answerDialog(boolean ok) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog shown");
        }
        dialog.findViewById(ok ? R.id.alertDialog_ok : R.id.alertDialog_cancel).performClick();
        TestApp.idle();
    }

    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        return ((TextView) dialog.findViewById(R.id.alertDialog_content)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static int toastsSeen;
    private static Object toastsOf;

    /**
     * The texts of the toasts shown since the last call (another screen's background work, e.g. a
     * failed web request of the main screen, may show a toast at any time).
     */
    public static List<String> toasts() {
        List<android.widget.Toast> all = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts();
        List<String> texts = new ArrayList<String>();
        if (toastsOf != org.robolectric.RuntimeEnvironment.getApplication()) {
            toastsOf = org.robolectric.RuntimeEnvironment.getApplication();
            toastsSeen = 0;
        }
        for (int i = Math.min(toastsSeen, all.size()); i < all.size(); i++) {
            Object text = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(all.get(i)), "text");
            texts.add(String.valueOf(text));
        }
        toastsSeen = all.size();
        return texts;
    }

    /** Whether a toast with this text was shown since the last look. */
    public static boolean toasted(String text) {
        List<String> texts = new ArrayList<String>(toasts());
        for (int i = 0; i < 8 && !texts.contains(text); i++) {
            TestApp.idle(); // the answer comes through the app's background relay
            texts.addAll(toasts());
        }
        if (!texts.contains(text)) {
            throw new AssertionError("no toast " + text + " but " + texts);
        }
        return true;
    }

    /** Turns a switch on (a person slides it). */
    public static void switchOn(Activity a, int id) {
        ((com.suke.widget.SwitchButton) a.findViewById(id)).setChecked(true);
        TestApp.idle();
    }

    static ListView findList(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) root).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** Hands `from` the answer of the screen it started last for a result (a chooser whose own screens belong to other areas). */
    public static Intent answer(Activity from, int resultCode, Intent data) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = Shadows.shadowOf(from).getNextStartedActivityForResult();
        if (started == null) {
            throw new AssertionError("nothing was started for a result by " + AppStart.describe(from));
        }
        Shadows.shadowOf(from).receiveResult(started.intent, resultCode, data);
        TestApp.idle();
        return started.intent;
    }

    /** A file in the app's storage, as a person's picture, recording or document. */
    public static String file(String name, String content) {
        try {
            java.io.File f = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), name);
            java.io.FileOutputStream out = new java.io.FileOutputStream(f);
            out.write(content.getBytes("UTF-8"));
            out.close();
            return f.getAbsolutePath();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The phone lets the app use location and the phone state (the person allowed it). */
    public static void allowLocation() {
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_WIFI_STATE);
    }

    /** Where the phone is (the location stand-in reads it). */
    public static void phoneAt(double lat, double lng) {
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("baidu_stub", android.content.Context.MODE_PRIVATE)
                .edit().putString("lat", String.valueOf(lat)).putString("lng", String.valueOf(lng)).commit();
    }

    /** In the location picker that `from` opened last: taps the place of this name and 确定; hands the place back. */
    public static void pickLocation(Activity from, String place) {
        Intent request = Shadows.shadowOf(from).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(classOf(request), request).setup().get();
        TestApp.idle();
        ListView places = picker.findViewById(R.id.Map_addressInfo_list);
        for (int i = 0; i < 10 && places.getAdapter().getCount() == 0; i++) {
            TestApp.idle(); // the fix and the places around it come in the background
        }
        int hit = -1;
        for (int i = 0; i < places.getAdapter().getCount() && hit < 0; i++) {
            if (find(places.getAdapter().getView(i, null, places), place) != null) {
                hit = i;
            }
        }
        if (hit < 0) {
            throw new AssertionError("no place " + place + ": " + rows(places));
        }
        tapRow(places, hit);
        picker.findViewById(R.id.title_bar_menu).performClick();
        TestApp.idle();
        Shadows.shadowOf(from).receiveResult(request, Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
        TestApp.idle();
    }

    /** Picks a date and time in the date picker that the tap on `id` opened. */
    public static void pickDate(Activity a, int id, String time) {
        click(a, id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((com.ixvivik.qihua.view.datepicker.DatePickerView) dialog.findViewById(R.id.datePickerView)).setDate(time);
        dialog.findViewById(R.id.alertDialog_ok).performClick();
        TestApp.idle();
    }

    /** The next whole minute that is at least 20 s away, "yyyy-MM-dd HH:mm". */
    public static String nextMinute() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.SECOND, 20);
        c.add(java.util.Calendar.MINUTE, 1);
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.CHINA).format(c.getTime());
    }

    /** Waits (really: the app reads the real clock) until the minute has begun. */
    public static void waitUntil(String minute) {
        try {
            long at = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.CHINA).parse(minute).getTime() + 1000;
            while (System.currentTimeMillis() < at) {
                Thread.sleep(Math.min(1000, Math.max(1, at - System.currentTimeMillis())));
                TestApp.idle();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Wi-Fi networks the phone sees. */
    public static void wifiInSight(String... ssids) {
        List<android.net.wifi.ScanResult> seen = new ArrayList<android.net.wifi.ScanResult>();
        for (String ssid : ssids) {
            seen.add(org.robolectric.shadows.ShadowScanResult.newInstance(ssid, "00:11:22:33:44:5" + seen.size(), "[WPA2]", -50, 2412));
        }
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WIFI_SERVICE);
        Shadows.shadowOf(wifi).setScanResults(seen);
    }

    /** "yyyy-MM-dd HH:mm" of now plus some days and hours. */
    public static String later(int days, int hours) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DAY_OF_MONTH, days);
        c.add(java.util.Calendar.HOUR_OF_DAY, hours);
        c.set(java.util.Calendar.MINUTE, 0);
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.CHINA).format(c.getTime());
    }

    /** The first view under root whose text is exactly this. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The row views of a list, laid out through its adapter. */
    public static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(position, null, list);
    }

    /** The texts of a list's rows (data rows only). */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                continue;
            }
            List<String> texts = new ArrayList<String>();
            collect(adapter.getView(i, null, list), texts);
            rows.add(String.join(" ", texts));
        }
        return rows;
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof com.ixvivik.qihua.view.StatusTagView) {
            texts.add("[" + tag(v) + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /** A list inside page `page` of a screen's ViewPager (both pages may use the same ids). */
    public static ListView pageList(Activity a, int pagerId, int page, int listId) {
        android.support.v4.view.ViewPager pager = a.findViewById(pagerId);
        android.support.v4.app.Fragment f = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        return f.getView().findViewById(listId);
    }

    /** The page's web view follows a link (as the page's script does when a button on it is tapped). */
    public static void followLink(Activity page, String url) {
        android.webkit.WebView web = findWeb(page.getWindow().getDecorView());
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        TestApp.idle();
    }

    /** The last address the page's web view was told to load (a javascript: call included). */
    public static String lastLoaded(Activity page) {
        return Shadows.shadowOf(findWeb(page.getWindow().getDecorView())).getLastLoadedUrl();
    }

    static android.webkit.WebView findWeb(View root) {
        if (root instanceof android.webkit.WebView) {
            return (android.webkit.WebView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                android.webkit.WebView w = findWeb(((ViewGroup) root).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** The word a status tag shows (撤回, 重发, 未读 …). */
    public static String tag(View statusTag) {
        return org.robolectric.util.ReflectionHelpers.getField(statusTag, "mTagType");
    }

    /** Taps the status tag of a list row. */
    public static void tapTag(ListView list, int position, int tagId) {
        View row = row(list, position);
        row.findViewById(tagId).performClick();
        TestApp.idle();
    }

    /** Taps a row of a list (position counts header rows). */
    public static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        TestApp.idle();
    }

    /** Long-presses a row of a list. */
    public static void longPressRow(ListView list, int position) {
        AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
        l.onItemLongClick(list, row(list, position), position, list.getAdapter().getItemId(position));
        TestApp.idle();
    }

    /**
     * In the people chooser that `from` opened last: searches each name, ticks the person, taps 确定,
     * and hands the chooser's answer back to `from`.
     */
    public static void choosePeople(Activity from, String... names) {
        Intent request = Shadows.shadowOf(from).getNextStartedActivityForResult().intent;
        Activity chooser = Robolectric.buildActivity(classOf(request), request).setup().get();
        TestApp.idle();
        for (String name : names) {
            EditText search = chooser.findViewById(R.id.search_choose);
            search.setText(name);
            TestApp.idle();
            ListView results = chooser.findViewById(R.id.searchlistview);
            View hit = null;
            for (int i = 0; i < results.getAdapter().getCount() && hit == null; i++) {
                View row = results.getAdapter().getView(i, null, results);
                if (find(row, name) != null) {
                    hit = row.findViewById(R.id.Check1);
                    if (hit == null) {
                        hit = row;
                    }
                }
            }
            if (hit == null) {
                throw new AssertionError("chooser found no " + name + ": " + AppStart.describe(chooser));
            }
            hit.performClick();
            TestApp.idle();
            search.setText("");
            TestApp.idle();
        }
        chooser.findViewById(R.id.choose_BtnYes).performClick();
        TestApp.idle();
        Shadows.shadowOf(from).receiveResult(request, Shadows.shadowOf(chooser).getResultCode(),
                Shadows.shadowOf(chooser).getResultIntent());
        TestApp.idle();
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String dbPath() {
        return org.robolectric.util.ReflectionHelpers.getField(db(), "path");
    }

    /** Rows of the logged-in person's local database (as the app would read them). */
    public static List<String[]> query(String sql, String... args) {
        return db().query(sql, args);
    }

    static NativeDatabase db() {
        try {
            java.lang.reflect.Field f = Class.forName("com.ixvivik.qihua.shadows.ShadowQihuaJni").getDeclaredField("session");
            f.setAccessible(true);
            Object session = f.get(null);
            java.lang.reflect.Field d = session.getClass().getDeclaredField("db");
            d.setAccessible(true);
            return (NativeDatabase) d.get(session);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
