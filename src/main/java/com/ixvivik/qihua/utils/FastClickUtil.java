package com.ixvivik.qihua.utils;

import android.os.SystemClock;

/**
 * 防止重复点击。
 */
public class FastClickUtil {

    /** 默认间隔，毫秒 */
    private static final int DEFAULT_INTERVAL = 500;

    /** 上一次被接受的点击时间；-1 表示还没有点击过 */
    private static long lastClickTime = -1;

    /**
     * 距上一次被接受的点击不到 500 ms 时返回 true。
     */
    public static boolean isFastClick() {
        return isFastClick(DEFAULT_INTERVAL);
    }

    /**
     * 距上一次被接受的点击不到 time 毫秒时返回 true。只有被接受（返回 false）的点击才记下时间，
     * 所以被拒的点击不会延长间隔：time 为 500 时，0、300、600 ms 的三次点击依次为接受、拒绝、接受。
     * 第一次调用总是被接受。
     */
    public static synchronized boolean isFastClick(int time) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < time) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
