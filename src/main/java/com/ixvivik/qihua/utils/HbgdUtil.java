/*
 * Detects whether one fixed external package is installed and, if so, opens a fixed activity in
 * it, passing the saved user name as the "LoginName" extra.
 */
package com.ixvivik.qihua.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class HbgdUtil {
    private Context context;
    private static final String FORESTRY_LAUNCHER_CLASS = "com.bril.ereboa.ui.activity.SplashActivity";
    private static final String FORESTRY_PACKAGE_NAME = "com.bril.guangdianoa";

    public HbgdUtil(Context context) {
        this.context = context;
    }


    /**
     * 判断一个应用程序是否已经安装
     *
     */
    private boolean isPkgInstalled() {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent; catching it
            // leaves packageInfo null and the result false.
            packageInfo = context.getPackageManager().getPackageInfo(FORESTRY_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * 启动已安装的外部应用, 未安装时返回false
     */
    public boolean startForestryApp() {
        // Returns false without launching anything when the package is missing, so callers can
        // react; the explicit ComponentName targets that activity directly.
        if (isPkgInstalled()) {
            Intent intent = new Intent();
            ComponentName cn = new ComponentName(FORESTRY_PACKAGE_NAME, FORESTRY_LAUNCHER_CLASS);
            intent.setComponent(cn);
            intent.putExtra("LoginName", SharedPreferencesUtil.getUserName(context));
            context.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }


}
