package com.ixvivik.qihua;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.welcome.NewHandActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.List;

/** Drives the app as a person would, from its start; shared by the job tests. */
public class TestApp {

    /** Lets the app's worker threads and the main looper run until nothing is left to do. */
    public static void idle() {
        for (int i = 0; i < 15; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Starts the app from its launcher and goes through the guide, if shown, to the login screen. */
    public static MainActivity startToLogin() {
        // 新进程：上一个测试留下的防重复点击时间（时钟已重置）不算
        org.robolectric.util.ReflectionHelpers.setStaticField(com.ixvivik.qihua.utils.FastClickUtil.class,
                "lastClickTime", -1L);
        List<Activity> screens = AppStart.follow(StartPageActivity.class, null);
        Activity last = screens.get(screens.size() - 1);
        if (last instanceof NewHandActivity) {
            ViewPager pages = last.findViewById(R.id.new_hand_viewpager);
            pages.setCurrentItem(pages.getAdapter().getCount() - 1);
            last.findViewById(R.id.new_hand_enter_btn).performClick();
            last = next(last);
        }
        return (MainActivity) last;
    }

    /** Types the name and password into the login form and taps 登录. */
    public static void typeLogin(MainActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.main_userName_editText)).setText(name);
        ((EditText) login.findViewById(R.id.main_passWord_editText)).setText(password);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        login.findViewById(R.id.main_login_button).performClick();
        idle();
        awaitAnswer(login, toasts);
    }

    /**
     * Waits (up to 10 s) until the screen has shown a toast or started another screen: the login thread
     * and the stand-in's events may take longer than one idle() on a cold database.
     */
    public static void awaitAnswer(Activity screen, int toastsBefore) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end
                && org.robolectric.shadows.ShadowToast.shownToastCount() == toastsBefore
                && !startedSomething(screen)) {
            idle();
        }
    }

    private static boolean startedSomething(Activity screen) {
        for (Intent intent : new Intent[]{Shadows.shadowOf(screen).peekNextStartedActivity(),
                Shadows.shadowOf(screen.getApplication()).peekNextStartedActivity()}) {
            if (intent != null && intent.getComponent() != null) {
                return true;
            }
        }
        return false;
    }

    /** The activity that the given one started last, created and resumed; null when none. */
    public static Activity next(Activity from) {
        Intent intent = nextIntent(Shadows.shadowOf(from));
        if (intent == null) {
            intent = nextIntent(Shadows.shadowOf(from.getApplication()));
        }
        if (intent == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next started intent that names a screen of the app (the system's permission requests are skipped). */
    private static Intent nextIntent(org.robolectric.shadows.ShadowContextWrapper shadow) {
        Intent intent;
        while ((intent = shadow.getNextStartedActivity()) != null && intent.getComponent() == null
                && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            // 系统的权限请求界面，不是应用的界面
        }
        return intent;
    }

    /** Logs in from the app's start; returns the main screen. */
    public static Activity login(String name, String password) {
        MainActivity login = startToLogin();
        typeLogin(login, name, password);
        return next(login);
    }
}
