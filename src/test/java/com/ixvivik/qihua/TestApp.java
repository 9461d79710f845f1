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
        login.findViewById(R.id.main_login_button).performClick();
        idle();
    }

    /** The activity that the given one started last, created and resumed; null when none. */
    public static Activity next(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = Shadows.shadowOf(from.getApplication()).getNextStartedActivity();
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

    /** Logs in from the app's start; returns the main screen. */
    public static Activity login(String name, String password) {
        MainActivity login = startToLogin();
        typeLogin(login, name, password);
        return next(login);
    }
}
