/*
 * Clears the unread-count badge on the launcher icon through ShortcutBadger, passing the
 * application context when one is available.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 桌面图标角标（未读数）
 */
public class AppIconNumUtils {

    /**
     * 隐藏桌面图标上的未读数。启动器不支持角标时什么也不做，返回 false。
     */
    public static boolean hineNum(Context context) {
        if (context == null) {
            return false;
        }
        return ShortcutBadger.removeCount(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
    }
}
