package com.ixvivik.qihua.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DataTools {

    /**
     * dp 转像素，四舍五入。
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * sp 转像素（随系统字体缩放），四舍五入。
     */
    public static int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
