package com.ixvivik.qihua.notification;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.ixvivik.qihua.TestApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Steps of the notification tests: the system's part (services, foreground state, the shade). */
class NotifySteps {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The services created by runStartedServices, in order. */
    static final List<Service> created = new ArrayList<Service>();

    /** Creates and starts, as the system does, every service the app asked to start; returns the last one of type. */
    @SuppressWarnings("unchecked")
    static <T extends Service> T createdService(Class<T> type) {
        for (int i = created.size() - 1; i >= 0; i--) {
            if (type.isInstance(created.get(i))) {
                return type.cast(created.get(i));
            }
        }
        return null;
    }

    static <T extends Service> T runStartedServices(Class<T> type) {
        T found = null;
        Intent intent;
        while ((intent = Shadows.shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
                created.add(service);
                if (type.isInstance(service)) {
                    found = (T) service;
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        TestApp.idle();
        return found;
    }

    /** The user leaves the app (home key): its process is no longer in the foreground. */
    static void goToBackground() {
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
    }

    static void comeToForeground() {
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
    }

    private static void setImportance(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app().getPackageName();
        info.importance = importance;
        ShadowActivityManager am = Shadows.shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE));
        am.setProcesses(Collections.singletonList(info));
    }

    static NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The tappable entries of the status bar (a foreground service's ongoing entry is left out). */
    static List<Notification> shade() {
        List<Notification> list = new ArrayList<Notification>();
        for (Notification n : Shadows.shadowOf(notificationManager()).getAllNotifications()) {
            if (n.contentIntent != null) {
                list.add(n);
            }
        }
        return list;
    }

    static String title(Notification n) {
        CharSequence s = n.extras.getCharSequence(Notification.EXTRA_TITLE);
        return s == null ? null : s.toString();
    }

    static String text(Notification n) {
        CharSequence s = n.extras.getCharSequence(Notification.EXTRA_TEXT);
        return s == null ? null : s.toString();
    }

    /** Taps a notification: its PendingIntent is sent and the screen it starts is built. */
    static android.app.Activity tap(Notification n) {
        Intent intent = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(IntentSkipActivity.class, intent).setup().get();
    }

    /** Every activity intent started since the last call (by the activity or the app), oldest first. */
    static List<Intent> started(android.app.Activity from) {
        List<Intent> all = new ArrayList<Intent>();
        Intent intent;
        while (from != null && (intent = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
            all.add(0, intent);
        }
        List<Intent> fromApp = new ArrayList<Intent>();
        while ((intent = Shadows.shadowOf(app()).getNextStartedActivity()) != null) {
            fromApp.add(0, intent);
        }
        all.addAll(fromApp);
        // the permission dialogs of the system are not the app's screens
        List<Intent> screens = new ArrayList<Intent>();
        for (Intent i : all) {
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(app().getPackageName())) {
                screens.add(i);
            }
        }
        return screens;
    }

    static String classes(List<Intent> intents) {
        StringBuilder b = new StringBuilder();
        for (Intent i : intents) {
            b.append(b.length() == 0 ? "" : ",").append(i.getComponent().getShortClassName());
        }
        return b.toString();
    }

    /** The texts shown in a view and its children. */
    static String texts(android.view.View view) {
        StringBuilder b = new StringBuilder();
        collect(view, b);
        return b.toString();
    }

    private static void collect(android.view.View view, StringBuilder b) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            CharSequence t = ((android.widget.TextView) view).getText();
            if (t != null && t.length() > 0) {
                b.append('[').append(t).append(']');
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), b);
            }
        }
    }
}
