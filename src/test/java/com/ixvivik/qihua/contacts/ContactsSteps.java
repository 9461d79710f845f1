package com.ixvivik.qihua.contacts;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.fragmentTab.MyPhoneListFragment;
import com.ixvivik.qihua.login.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Steps the contacts tests share: log in, open the 通讯录 tab and its pages, click rows, follow screens. */
public class ContactsSteps {

    /** Logs in from the app's start and waits (up to ~20 s) until the main screen is started. */
    public static FragmentActivity login(String name) {
        MainActivity login = TestApp.startToLogin();
        TestApp.typeLogin(login, name, "Abc123456");
        for (int i = 0; i < 60; i++) {
            Activity next = next(login);
            if (next != null) {
                return (FragmentActivity) next;
            }
            TestApp.idle();
        }
        throw new AssertionError("the main screen was not started");
    }

    /** 更多 → 个人通讯录 switch on → 确定 (the phone's contacts are then read into the app). */
    public static void turnOnPersonalBook(FragmentActivity main) {
        main.findViewById(R.id.tabRe04).performClick();
        TestApp.idle();
        ((com.suke.widget.SwitchButton) main.findViewById(R.id.set_person_address)).toggle(false); // a tap on the switch
        TestApp.idle();
        dialogButton(R.id.alertDialog_ok).performClick();
        TestApp.idle();
    }

    /** Taps the 通讯录 tab of the main screen and returns its fragment. */
    public static MyPhoneListFragment contactsTab(FragmentActivity main) {
        main.findViewById(R.id.tabRe02).performClick();
        TestApp.idle();
        MyPhoneListFragment tab = (MyPhoneListFragment) main.getSupportFragmentManager()
                .findFragmentByTag(MyPhoneListFragment.class.getSimpleName());
        if (tab == null) {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof MyPhoneListFragment) {
                    tab = (MyPhoneListFragment) f;
                }
            }
        }
        return tab;
    }

    /** Taps the page title (组织, 百家姓, …) in the 通讯录 tab's indicator and returns that page's fragment. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(MyPhoneListFragment tab, String title, Class<T> type) {
        View title_ = find(tab.getView().findViewById(R.id.indicator), title);
        if (title_ == null) {
            throw new AssertionError("no tab " + title + " in " + texts(tab.getView()));
        }
        title_.performClick();
        TestApp.idle();
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The first visible view under root whose text is exactly text (clickable ancestors are not looked for). */
    public static View find(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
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

    /** The texts of the visible text views under root. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The list's own adapter (header and footer views, such as a pull-to-refresh header, left out). */
    public static android.widget.ListAdapter adapter(ListView list) {
        android.widget.ListAdapter a = list.getAdapter();
        return a instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The texts of every row of a list (each row built by its adapter). */
    public static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter(list).getCount(); i++) {
            View row = adapter(list).getView(i, null, list);
            out.add(String.join(" ", texts(row)));
        }
        return out;
    }

    /** Taps the first row of the list whose texts contain text; fails when there is none. */
    public static void clickRow(ListView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                Shadows.shadowOf(list).performItemClick(i + list.getHeaderViewsCount());
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no row with " + text + " in " + rows);
    }

    /** The view with this id in the newest shown dialog that has one (view/UIAlertView's buttons and the like). */
    public static View dialogButton(int id) {
        List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).getWindow().findViewById(id);
            if (v != null && dialogs.get(i).isShowing()) {
                return v;
            }
        }
        throw new AssertionError("no dialog shows " + id);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The activity that the given one (or the application) started last, created and resumed; null if none. */
    public static Activity next(Activity from) {
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent found = nextIntent(from);
        if (found == null) {
            return null;
        }
        return open(found);
    }

    /** The last started intent with a component (permission requests and the like skipped); null if none. */
    public static Intent nextIntent(Activity from) {
        Intent found = null;
        Intent intent;
        while ((intent = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                found = intent;
            }
        }
        while ((intent = Shadows.shadowOf(from.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                found = intent;
            }
        }
        return found;
    }

    /** The last intent the activity started (any kind: the dialler, SMS, a screen); fails when none. */
    public static Intent nextIntentAny(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("nothing was started");
        }
        Intent later;
        while ((later = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
            intent = later;
        }
        return intent;
    }

    /** Builds, creates and resumes the activity an intent names. */
    public static Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            TestApp.idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
