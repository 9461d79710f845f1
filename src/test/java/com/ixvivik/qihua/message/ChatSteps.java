package com.ixvivik.qihua.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.fragmentTab.MessageListPersonFragment;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.shadows.ChatServer;
import com.ixvivik.qihua.utils.popuWindowUtil.PopuWindowUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Steps the chat tests share: log in, the 消息 tab, the "+" menu, the chat screen's list, menus and dialogs. */
public class ChatSteps {

    public static final String ZHANG = "1001001";  // 张三, who logs in
    public static final String LI = "1001002";     // 李四
    public static final String WANG = "1001003";   // 王芳
    public static final String ZHAO = "1001004";   // 赵敏

    /** Logs in as 张三 from the app's start; the main screen. */
    public static FragmentActivity login() {
        appInFront();
        MainActivity login = TestApp.startToLogin();
        TestApp.typeLogin(login, "13800000001", "Abc123456");
        for (int i = 0; i < 40; i++) {
            Activity next = next(login);
            if (next != null) {
                return (FragmentActivity) next;
            }
            TestApp.idle();
        }
        throw new AssertionError("the main screen was not started");
    }

    /** The phone shows this app (its task on top), as the screens check when they pause. */
    static void appInFront() {
        android.app.ActivityManager am = (android.app.ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        android.content.ComponentName main = new android.content.ComponentName(RuntimeEnvironment.getApplication(),
                com.ixvivik.qihua.fragmentTab.InformationActivity.class);
        task.baseActivity = main;
        task.topActivity = main;
        Shadows.shadowOf(am).setTasks(java.util.Collections.singletonList(task));
    }

    public static ChatServer server() {
        return ChatServer.get();
    }

    /** The account of the group of that name (as the local tables hold it). */
    public static String groupAccount(String name) {
        for (com.ixvivik.qihua.enty.ChatGroup g : com.ixvivik.qihua.db.DBServiceOfChatMessage.getInstance().GetAllChatGroup()) {
            if (name.equals(g.Groupname)) {
                return g.GroupAccount;
            }
        }
        throw new AssertionError("no group " + name);
    }

    // ------------------------------------------------------------------ main screen

    public static MessageListPersonFragment messageTab(FragmentActivity main) {
        main.findViewById(R.id.tabRe01).performClick();
        TestApp.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageListPersonFragment) {
                return (MessageListPersonFragment) f;
            }
        }
        throw new AssertionError("no 消息 tab");
    }

    public static ListView messageList(FragmentActivity main) {
        return (ListView) messageTab(main).getView().findViewById(R.id.listview);
    }

    /** Taps the 消息 row that shows text; the screen it opens. */
    public static Activity openRow(FragmentActivity main, String text) {
        clickRow(messageList(main), text);
        return next(main);
    }

    /** Taps "+" on the main screen and the item of that title; the screen it opens. */
    public static Activity plus(FragmentActivity main, String title) {
        main.findViewById(R.id.iv_add).performClick();
        TestApp.idle();
        ListView items = (ListView) PopuWindowUtil.getInstance(main).getContentView().findViewById(R.id.popu_list);
        clickRow(items, title);
        TestApp.idle();
        return next(main);
    }

    // ------------------------------------------------------------------ chat screen

    public static ListView chatList(Activity chat) {
        return (ListView) chat.findViewById(R.id.Message_listview);
    }

    /** The texts of the chat's messages, oldest first. */
    public static List<String> messages(Activity chat) {
        return rows(chatList(chat));
    }

    /** Types the text and taps 发送. */
    public static void send(Activity chat, String text) {
        EditText edit = (EditText) chat.findViewById(R.id.MsgEdit);
        edit.setText(text);
        chat.findViewById(R.id.txtSend).performClick();
        TestApp.idle();
    }

    /** The laid-out row view of the chat's message whose texts contain text. */
    public static View row(Activity chat, String text) {
        ListView list = chatList(chat);
        layout(chat);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (String.join(" ", texts(row)).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no message " + text + " in " + messages(chat));
    }

    /** Long-presses the message (its bubble); the menu that pops up. */
    public static View longPress(Activity chat, String text) {
        View row = row(chat, text);
        View bubble = row.findViewById(R.id.layoutRightContent);
        if (bubble == null || !bubble.isShown()) {
            bubble = row.findViewById(R.id.layoutLeftContent);
        }
        bubble.performLongClick();
        return popup().getContentView();
    }

    /** Taps the message's bubble. */
    public static void tap(Activity chat, String text) {
        View row = row(chat, text);
        View bubble = row.findViewById(R.id.layoutRightContent);
        if (bubble == null || !bubble.isShown()) {
            bubble = row.findViewById(R.id.layoutLeftContent);
        }
        bubble.performClick();
        TestApp.idle();
    }

    public static void layout(Activity chat) {
        View root = chat.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** In a people chooser: searches the name and ticks the person found. */
    public static void pick(Activity chooser, String name) {
        EditText search = (EditText) chooser.findViewById(R.id.search_choose);
        search.setText(name);
        TestApp.idle();
        ListView found = (ListView) chooser.findViewById(R.id.searchlistview);
        for (int i = 0; i < found.getAdapter().getCount(); i++) {
            View row = found.getAdapter().getView(i, null, found);
            if (String.join(" ", texts(row)).contains(name)) {
                row.findViewById(R.id.Check1).performClick();
                search.setText("");
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("nobody called " + name + " found: " + rows(found));
    }

    /** Long-presses the 消息 row that shows text; the menu that pops up. */
    public static View longPressRow(FragmentActivity main, String text) {
        ListView list = messageList(main);
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                int position = i + list.getHeaderViewsCount();
                View view = list.getAdapter().getView(position, null, list);
                list.getOnItemLongClickListener().onItemLongClick(list, view, position, position);
                return popup().getContentView();
            }
        }
        throw new AssertionError("no row with " + text + " in " + rows);
    }

    /** Opens the chat's settings (the "more" icon in its title). */
    public static Activity settings(Activity chat) {
        chat.findViewById(R.id.imgMore).performClick();
        TestApp.idle();
        return next(chat);
    }

    // ------------------------------------------------------------------ popups, dialogs, toasts

    public static PopupWindow popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The dialog shown last (UIAlertView and the like). */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the view of the latest dialog with the given id. */
    public static void dialogClick(int id) {
        dialog().getWindow().findViewById(id).performClick();
        TestApp.idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Turns the phone's network off or on (wifi). */
    public static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED)
                : null;
        Shadows.shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Lets the main looper run for a short time only (e.g. less than an upload step). */
    public static void idleFor(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // ------------------------------------------------------------------ lists and views

    public static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            out.add(String.join(" ", texts(adapter.getView(i, null, list))));
        }
        return out;
    }

    /** Taps the first row (after the headers) whose texts contain text. */
    public static void clickRow(AdapterView<?> list, String text) {
        ListView l = (ListView) list;
        List<String> rows = rows(l);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                Shadows.shadowOf(l).performItemClick(i + l.getHeaderViewsCount());
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no row with " + text + " in " + rows);
    }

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

    /** The first visible view under root whose text is text. */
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

    // ------------------------------------------------------------------ screens

    /** The last activity started by from (or the application) with a component, built and resumed. */
    public static Activity next(Activity from) {
        Intent found = nextIntent(from);
        return found == null ? null : open(found);
    }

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

    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>>
            CONTROLLERS = new java.util.WeakHashMap<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>>();

    /** The screen goes away (after it finished itself, or as the system closes it): pause, stop, destroy. */
    public static void close(Activity activity) {
        org.robolectric.android.controller.ActivityController<? extends Activity> c = CONTROLLERS.remove(activity);
        if (c != null) {
            c.pause().stop().destroy();
        }
        TestApp.idle();
    }

    /** Back on a screen after another one on top of it closed: it pauses (when covered) and resumes. */
    public static void returnTo(Activity activity) {
        org.robolectric.android.controller.ActivityController<? extends Activity> c = CONTROLLERS.get(activity);
        if (c != null) {
            c.pause().resume();
        }
        TestApp.idle();
    }

    public static Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(type, intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            TestApp.idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gives the result of the screen `to` back to `from` (as finishing it would). */
    public static void result(Activity from, Activity to) {
        Shadows.shadowOf(from).receiveResult(to.getIntent(), Shadows.shadowOf(to).getResultCode(),
                Shadows.shadowOf(to).getResultIntent());
        TestApp.idle();
    }

    public static ChatMessageAcivity chat(Activity a) {
        if (!(a instanceof ChatMessageAcivity)) {
            throw new AssertionError("not the chat screen: " + (a == null ? "nothing" : a.getClass().getSimpleName()));
        }
        return (ChatMessageAcivity) a;
    }
}
