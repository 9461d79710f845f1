package com.ixvivik.qihua.soft.customApply;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.fragmentTab.soft.SoftBean;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgActivity;
import com.ixvivik.qihua.soft.apply.NewApply.NoticeFlowActivity;
import com.ixvivik.qihua.soft.customApply.activities.MessageApplyActivity;
import com.ixvivik.qihua.view.datepicker.ImproveDatePickerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Steps a person takes in the approval screens, shared by the approval tests. */
public class ApprovalSteps {

    public static final String PASSWORD = "Abc123456";
    public static final String ZHANGSAN = "13800000001";
    public static final String WANGFANG = "13800000004";
    public static final String ZHAOMIN = "13800000005";

    /** Logs in from the app's start; the main screen. */
    public static Activity login(String mobile) {
        Activity main = TestApp.login(mobile, PASSWORD);
        assertNotNull("main screen", main);
        return main;
    }

    /** 更多 → 退出 → 确定, then logs in as another user on the login screen. */
    public static Activity switchUser(Activity main, String mobile) {
        ((RadioButton) main.findViewById(R.id.tabRe04)).performClick();
        TestApp.idle();
        main.findViewById(R.id.set_layout_exitBtn).performClick();
        TestApp.idle();
        confirm("确定");
        MainActivity login = (MainActivity) next(main, MainActivity.class);
        assertNotNull("login screen after logout", login);
        TestApp.typeLogin(login, mobile, PASSWORD);
        Activity next = next(login, InformationActivity.class);
        assertNotNull("main screen", next);
        return next;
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
                return next(main, bean.path);
            }
        }
        fail("no tile " + name + " in " + names);
        return null;
    }

    /**
     * The screen the given one started last, built and resumed (started intents without a component,
     * such as implicit ones, are passed over); null when none.
     */
    public static Activity next(Activity from) {
        return next(from, null);
    }

    /** As next(from), taking the last started screen of this class (others started meanwhile, such as pop-ups, are passed over). */
    public static Activity next(Activity from, Class<?> expected) {
        Intent found = null;
        int request = -1;
        ShadowActivity.IntentForResult started;
        while ((started = Shadows.shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (matches(started.intent, expected)) {
                found = started.intent;
                request = started.requestCode;
            }
        }
        Intent intent;
        while ((intent = Shadows.shadowOf(from.getApplication()).getNextStartedActivity()) != null) {
            if (matches(intent, expected) && (found == null || !found.filterEquals(intent))) {
                found = intent;
                request = -1;
            }
        }
        if (found == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(found.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, found).setup().get();
            if (request >= 0) {
                FOR_RESULT.put(activity, new Object[]{from, request});
            }
            TestApp.idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean matches(Intent intent, Class<?> expected) {
        return intent.getComponent() != null
                && (expected == null || expected.getName().equals(intent.getComponent().getClassName()));
    }

    private static final Map<Activity, Object[]> FOR_RESULT = new HashMap<Activity, Object[]>();

    /** Hands the result the screen finished with back to the screen that started it for a result. */
    public static Activity returnResult(Activity callee) {
        Object[] caller = FOR_RESULT.remove(callee);
        assertNotNull(callee + " was not started for a result", caller);
        assertTrue(callee + " has not finished", callee.isFinishing());
        Activity from = (Activity) caller[0];
        Shadows.shadowOf(from).callOnActivityResult((Integer) caller[1], Shadows.shadowOf(callee).getResultCode(),
                Shadows.shadowOf(callee).getResultIntent());
        TestApp.idle();
        return from;
    }

    /** Opens a row of the 消息 tab by its service type: 13 审批, 16 申请, 12 流程 (these three only). */
    public static Activity openServiceRow(Activity main, int serviceType) {
        ((RadioButton) main.findViewById(R.id.tabRe01)).performClick();
        TestApp.idle();
        ListView list = main.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Message && ((Message) item).isservice == 1 && ((Message) item).servicetype == serviceType) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                TestApp.idle();
                return next(main, serviceType == 13 ? ApprovalMsgActivity.class
                        : serviceType == 16 ? MessageApplyActivity.class : NoticeFlowActivity.class);
            }
        }
        fail("no 消息 row of service " + serviceType);
        return null;
    }

    /** Taps the button with this text in the dialog on top (the app's UIAlertView or an AlertDialog). */
    public static void confirm(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("dialog", dialog);
        View button = findText(dialog.getWindow().getDecorView(), text);
        assertNotNull("button " + text, button);
        button.performClick();
        settle();
    }

    /**
     * Waits longer than TestApp.idle: the app hands server events to its screens through a new thread,
     * which a busy machine may start late.
     */
    public static void settle() {
        for (int i = 0; i < 3; i++) {
            TestApp.idle();
        }
    }

    /** The first visible view whose text is exactly this. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.getVisibility() == View.VISIBLE) {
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

    /** Every text shown under root, joined (for assertions on a screen's content). */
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

    /** Taps the view showing this text, or the nearest ancestor that reacts (a list row, a card). */
    public static void tapText(Activity activity, String text) {
        View view = findText(activity, text);
        assertNotNull("no view shows " + text + " in " + texts(activity), view);
        tap(view);
    }

    public static void tap(View view) {
        View v = view;
        while (v != null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                TestApp.idle();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                TestApp.idle();
                return;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        fail("nothing reacts to a tap on " + view);
    }

    /** The EditText whose hint starts with this text (or is exactly it, when it ends with "="). */
    public static EditText editByHint(Activity activity, String hint) {
        EditText edit = findEdit(activity.getWindow().getDecorView(), hint);
        assertNotNull("no field with hint " + hint, edit);
        return edit;
    }

    private static EditText findEdit(View v, String hint) {
        String shown = v instanceof EditText && ((EditText) v).getHint() != null ? ((EditText) v).getHint().toString() : null;
        if (shown != null && (hint.endsWith("=") ? shown.equals(hint.substring(0, hint.length() - 1)) : shown.startsWith(hint))) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) v).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks a row of the bottom list the app shows (ListPopup). */
    public static void pickFromPopup(String text) {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("popup list", popup);
        ListView list = popup.getContentView().findViewById(R.id.lv_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (findText(row, text) != null) {
                list.performItemClick(row, i, i);
                TestApp.idle();
                return;
            }
        }
        fail("no " + text + " in the popup list");
    }

    /** Opens a date picker row, turns the picker to this date and confirms. */
    public static void pickDate(View row, String date) {
        row.performClick();
        TestApp.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImproveDatePickerView picker = dialog.getWindow().findViewById(R.id.datePickerView);
        picker.setDate(picker.getType(), date);
        dialog.getWindow().findViewById(R.id.alertDialog_ok).performClick();
        TestApp.idle();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
