/*
 * Reads the display metrics from the given context's resources and packs the current width and
 * height, in pixels, into a single Size.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Size;

/**
 * 屏幕尺寸
 */
public class ScreenUtil {

    /**
     * 当前屏幕的宽和高，单位像素。
     */
    public static Size getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Size(dm.widthPixels, dm.heightPixels);
    }
}
