package com.ixvivik.qihua;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): runs the app in Robolectric from the manifest's launcher activity with the
 * real QIhuaAPP, lets the main looper run, follows each activity the app starts and prints each screen
 * reached (its class and the texts shown). -Dstart.times=N starts the app N times in a row (default 2).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        int times = Integer.getInteger("start.times", 2);
        for (int run = 1; run <= times; run++) {
            System.out.println("=== start " + run + " ===");
            for (Activity screen : follow(StartPageActivity.class, null)) {
                System.out.println(describe(screen));
            }
        }
    }

    /** Starts an activity and follows every activity started after it; returns the screens reached. */
    public static List<Activity> follow(Class<? extends Activity> first, Intent intent) {
        List<Activity> screens = new ArrayList<Activity>();
        Class<? extends Activity> next = first;
        while (next != null && screens.size() < 20) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(next, intent).setup();
            Activity activity = controller.get();
            screens.add(activity);
            settle();
            Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
            if (started == null) {
                started = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
            }
            if (started == null || started.getComponent() == null) {
                break;
            }
            intent = started;
            next = loadActivity(started.getComponent().getClassName());
        }
        return screens;
    }

    /** Runs the main looper, including delayed work, for a few seconds of app time. */
    public static void settle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadActivity(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen's class and the texts of its visible text views. */
    public static String describe(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : "") + " " + texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("(" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
