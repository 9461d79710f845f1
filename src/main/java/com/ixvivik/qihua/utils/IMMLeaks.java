package com.ixvivik.qihua.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * 修复 InputMethodManager 持有已销毁 Activity 的 View 造成的内存泄漏。
 */
public class IMMLeaks {

    private static final String[] FIELDS = {"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"};

    /**
     * 在 Activity 的 onDestroy 中调用：InputMethodManager 里仍指向该 Activity 的 View 字段被置空。
     * 字段不存在或系统不允许反射访问时跳过。
     */
    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String name : FIELDS) {
            try {
                Field f = InputMethodManager.class.getDeclaredField(name);
                f.setAccessible(true);
                Object obj = f.get(imm);
                if (obj instanceof View) {
                    View v = (View) obj;
                    // 只清掉属于这个界面的 View，其他界面的不动
                    if (v.getContext() == destContext) {
                        f.set(imm, null);
                    }
                }
            } catch (Throwable t) {
                // 该系统版本没有这个字段或不允许访问
            }
        }
    }
}
