/*
 * Wraps the API 23 runtime permission calls of an Activity behind one lazily created shared
 * instance: checkPermission asks whether a permission is granted, and requestPermission starts the
 * system prompt.
 */
package com.ixvivik.qihua.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.RequiresApi;

/**
 * 权限管理
 */

public class AppPermissionUtils {
    private static AppPermissionUtils instance = null;

    public static AppPermissionUtils getInstance(){
        if (null == instance){
            synchronized (AppPermissionUtils.class){
                if (null == instance){
                    instance = new AppPermissionUtils();
                }
            }
        }
        return instance;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean checkPermission(Activity context, String permission){
        if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The user's answer is not returned here; it reaches the Activity's onRequestPermissionsResult
     * tagged with the same requestCode.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestPermission(Activity context, String[] permissions, int requestCode){
        context.requestPermissions(permissions, requestCode);
    }
}
