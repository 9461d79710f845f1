package com.ixvivik.qihua.setting.gesturelock;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvivik.qihua.base.CoreApp;

/**
 * 唤醒保护（手势 / 密码锁）的本地存储。
 * Values live in their own preferences file, so clearing user info elsewhere does not touch them;
 * the gesture text is the one GestureAuthActivity compares (Arrays.toString of the cells).
 */
public class GesturePref {

    private static final String PREF_NAME = "qihua_gesture_lock";
    private static final String KEY_GESTURE_PASSWORD = "gesturePassword";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return prefs(CoreApp.INSTANCE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    /**
     * @return the saved gesture text, or "" when none is set
     */
    public static String getGesturePassword(Context context) {
        return prefs(context).getString(KEY_GESTURE_PASSWORD, "");
    }

    public static void saveGesturePassword(Context context, String gesture) {
        prefs(context).edit().putString(KEY_GESTURE_PASSWORD, gesture).commit();
    }

    public static void clearGesture(Context context) {
        prefs(context).edit().remove(KEY_GESTURE_PASSWORD).commit();
    }
}
