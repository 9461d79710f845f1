/*
 * Shared steps for the small-app tests. The navigation steps switch a main-screen tab, find a tile
 * or message row by its adapter item, tap it and return TestApp.next(main), the screen it opened.
 * The reading steps turn adapter rows and dialogs into bracketed text or find a view by its exact
 * text. The remaining steps collect started intents, build an activity from an intent and read the
 * latest toast. Every step that taps something calls TestApp.idle afterwards, so callers read the
 * screen only after posted work has run.
 */
package com.ixvivik.qihua.soft.smallapps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixvivik.qihua.AppStart;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.fragmentTab.soft.SoftBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Steps of the small-app tests: reaching the screens from the main screen and reading them. */
class SmallAppsSteps {

    /** Taps a tile of the 应用 tab and returns the screen it opens. */
    static Activity openApp(Activity main, String name) {
        ((RadioButton) main.findViewById(R.id.tabRe03)).performClick();
        // Idling after the tab switch lets the grid receive its tiles before they are searched.
        TestApp.idle();
        AdapterView<?> grid = main.findViewById(R.id.dragGridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof SoftBean && name.equals(((SoftBean) item).softName)) {
                // Passes the child view if the grid has laid one out at that index, otherwise
                // null; the position doubles as the id.
                grid.performItemClick(grid.getChildCount() > i ? grid.getChildAt(i) : null, i, i);
                TestApp.idle();
                return TestApp.next(main);
            }
        }
        throw new AssertionError("no tile " + name + " in " + AppStart.describe(main));
    }

    /** Taps the 消息 tab's row of a module (isservice 1) and returns the screen it opens. */
    static Activity openMessageRow(Activity main, int servicetype) {
        ((RadioButton) main.findViewById(R.id.tabRe01)).performClick();
        TestApp.idle();
        AdapterView<?> list = main.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only module rows (isservice 1) whose servicetype matches are accepted; ordinary
            // message rows are skipped.
            if (item instanceof Message && ((Message) item).isservice == 1 && ((Message) item).servicetype == servicetype) {
                list.performItemClick(null, i, i);
                TestApp.idle();
                return TestApp.next(main);
            }
        }
        throw new AssertionError("no 消息 row of service " + servicetype + " in " + AppStart.describe(main));
    }

    /** Taps a row of a list; returns the screen it opens, or null. */
    static Activity tapRow(Activity screen, AdapterView<?> list, int position) {
        // performItemClick positions count header rows, while position here indexes data rows.
        // With one header, data row 0 is clicked at position 1, and the unshifted position is
        // passed as the id.
        int headers = list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount() : 0;
        View row = list.getAdapter() instanceof android.widget.ListAdapter
                ? ((android.widget.ListAdapter) list.getAdapter()).getView(position, null, (ViewGroup) list) : null;
        list.performItemClick(row, position + headers, position);
        TestApp.idle();
        // Null when the tap opened no new screen.
        return TestApp.next(screen);
    }

    /** The texts of every row of a list (from its adapter), one string per row. */
    static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<String>();
        android.widget.Adapter adapter = list.getAdapter();
        // Unwrapping drops header and footer views, so row i of the result is data row i.
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is built fresh with no convertView, so rows that have not been laid
            // out are read too.
            rows.add(texts(adapter.getView(i, null, (ViewGroup) list)));
        }
        return rows;
    }

    static String texts(View view) {
        StringBuilder b = new StringBuilder();
        collect(view, b);
        return b.toString();
    }

    private static void collect(View view, StringBuilder b) {
        // A view that is not VISIBLE is skipped together with all its children, so hidden text
        // never shows up in a row string.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            // Each non-empty text is appended in brackets, in depth-first order. A row holding 李四
            // then 你好 reads "[李四][你好]". A row with no text reads "".
            if (t != null && t.length() > 0) {
                b.append('[').append(t).append(']');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), b);
            }
        }
    }

    /** Taps the button with this text in the dialog shown last. */
    static void answerDialog(String text) {
        // Searches the decor view of the most recent dialog. If no view has exactly this text, it
        // fails with an AssertionError.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = find(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no " + text + " in the dialog");
        }
        button.performClick();
        TestApp.idle();
    }

    static View find(View v, String text) {
        // Depth-first search that returns the first view whose whole text equals the given text,
        // or null.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every activity intent of the app started since the last call, oldest first. */
    static List<Intent> started(Activity from) {
        // Draining removes the intents from the queues, so a later call sees only newer ones. Each
        // intent is inserted at the front, which reverses the order the queue hands them out. The
        // activity's intents come before the application's.
        List<Intent> all = new ArrayList<Intent>();
        Intent intent;
        while ((intent = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
            all.add(0, intent);
        }
        List<Intent> app = new ArrayList<Intent>();
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            app.add(0, intent);
        }
        all.addAll(app);
        return all;
    }

    static Intent startedOf(Activity from, Class<?> type) {
        for (Intent i : started(from)) {
            // Intents with no component, such as implicit ACTION_VIEW intents, are skipped, and
            // the first match is returned. Because started() drains both queues, any intents not
            // returned here are gone for later calls.
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    static <T extends Activity> T build(Class<T> type, Intent intent) {
        // setup() takes the activity through creation to resumed and visible before the idle pass.
        T a = Robolectric.buildActivity(type, intent).setup().get();
        TestApp.idle();
        return a;
    }

    static String toast() {
        // Null when no toast has been shown.
        CharSequence t = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }
}
