/*
 * Opens a screen where the user can change this app's permissions, trying up to three intents in
 * order. First comes a manufacturer-specific permission page chosen from Build.MANUFACTURER, then
 * the system details page for this package, then the general settings screen. Each attempt goes
 * through start, which reports failure instead of throwing, so the chain moves on when an activity
 * is missing or refuses to launch. The single instance is created lazily under a lock and keeps no
 * state.
 */
package com.ixvivik.qihua.utils.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 打开本应用的权限设置页。部分厂商有自己的权限管理页，先试厂商页，打不开再用系统的应用详情页，
 * 最后退到系统设置首页。
 */
public class MobilePermissionSetting {

    private static MobilePermissionSetting instance;

    public static synchronized MobilePermissionSetting getInstance() {
        if (instance == null) {
            instance = new MobilePermissionSetting();
        }
        return instance;
    }

    private MobilePermissionSetting() {
    }

    public void jumpPermissionManage(Activity activity) {
        if (activity == null) {
            return;
        }
        String packageName = activity.getPackageName();
        // Matching uses substrings of the lowercased manufacturer name. An unrecognised
        // manufacturer leaves vendor null, so the chain starts at the details page.
        String brand = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        Intent vendor = null;
        if (brand.contains("huawei") || brand.contains("honor")) {
            vendor = new Intent();
            vendor.setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.permissionmanager.ui.MainActivity"));
        } else if (brand.contains("xiaomi")) {
            vendor = new Intent("miui.intent.action.APP_PERM_EDITOR");
            vendor.putExtra("extra_pkgname", packageName);
        } else if (brand.contains("meizu")) {
            vendor = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            vendor.addCategory(Intent.CATEGORY_DEFAULT);
            vendor.putExtra("packageName", packageName);
        }
        if (vendor != null && start(activity, vendor)) {
            return;
        }
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        if (start(activity, details)) {
            return;
        }
        start(activity, new Intent(Settings.ACTION_SETTINGS));
    }

    /**
     * SecurityException is caught as well as ActivityNotFoundException because a component in
     * another package can exist but still refuse to be started by an outside caller.
     */
    private boolean start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        } catch (SecurityException e) {
            return false;
        }
    }
}
