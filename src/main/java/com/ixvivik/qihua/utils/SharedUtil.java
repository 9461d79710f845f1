/*
 * Saves, reads and removes string and boolean values by key in one private preferences file. Each
 * public method reopens that file through prefs() when it is called, so the Context is the only
 * state this class holds. Every write builds an editor, makes one change and commits it before
 * returning. A stored false reads back the same as a missing boolean key.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按 key 存取的轻量存储（一个私有的 SharedPreferences 文件）。
 * 构造时只记下 Context，不去读它：Activity 在自己的构造函数里创建本类时还没有 attach 基础 Context，
 * 直到第一次存取时才打开文件。每次写入都用 commit，写完立即可读。
 */
public class SharedUtil {

    /**
     * Every instance shares this file name. Changing it points all of them at a different, empty
     * file, and values saved under the old name stay in the old file.
     */
    private static final String FILE_NAME = "qihua_shared_util";

    private final Context ctx;

    public SharedUtil(Context ctx) {
        this.ctx = ctx;
    }

    private SharedPreferences prefs() {
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void saveStringValue(String key, String value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 没有该 key 时返回 null。
     */
    public String getStringValueByKey(String key) {
        return prefs().getString(key, null);
    }

    public void saveBooleanValue(String key, boolean value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 没有该 key 时返回 false。
     */
    public boolean getBooleanValueByKey(String key) {
        return prefs().getBoolean(key, false);
    }

    /**
     * 删除一个 key 及其值。
     */
    public void removeSharePreferences(String key) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.remove(key);
        editor.commit();
    }
}
