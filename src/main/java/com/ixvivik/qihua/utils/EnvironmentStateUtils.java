package com.ixvivik.qihua.utils;

import android.content.Context;
import android.os.Environment;

import com.ixvivik.qihua.base.CoreApp;

import java.io.File;

/**
 * 存储位置
 */
public class EnvironmentStateUtils {

    /**
     * 外部存储已挂载时返回外部存储根目录；否则返回应用自己的外部文件目录，再不行用内部文件目录，
     * 让应用在没有 SD 卡时仍有可写的位置。
     */
    public static File getExternalStorageDirectory() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory();
        }
        Context context = CoreApp.INSTANCE;
        if (context != null) {
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                dir = context.getFilesDir();
            }
            if (dir != null) {
                return dir;
            }
        }
        return Environment.getExternalStorageDirectory();
    }
}
