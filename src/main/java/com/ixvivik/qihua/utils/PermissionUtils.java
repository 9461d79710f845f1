/*
 * Checks and requests runtime permissions. getPersimmions collects whichever of fine location,
 * coarse location and phone state are not yet granted. It asks for them in one requestPermissions
 * call with request code 123, on API 23 and above only. Results arrive in the activity's
 * onRequestPermissionsResult. mActivity holds the activity only while that call runs.
 */
package com.ixvivik.qihua.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.ixvivik.qihua.base.BaseActivity;

import java.util.ArrayList;

/**
 * android 6.0 以上动态权限申请方法
 */
public class PermissionUtils {
    private static BaseActivity mActivity;

    // 判断是否已获得权限
    public static boolean hasPermission(Context context, String permission) {
        // Uses ContextCompat, so this works below API 23 as well.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
    
    /**
     * 申请尚未获得的定位和电话状态权限
     *
     * @param activity
     */
    public static void getPersimmions(Activity activity) {
        // A null activity returns before mActivity is touched.
        if(activity == null){
            return;
        }
        // The cast throws ClassCastException when the activity is not a BaseActivity, before any
        // permission is checked.
        mActivity=(BaseActivity) activity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            
            ArrayList<String> permissionsList = new ArrayList<>();
    
            if(activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
    
            if(activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
    
            if(activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        permissionsList.add(Manifest.permission.READ_PHONE_STATE);
            }
            
            // No request is made when every permission is already granted.
            if (permissionsList.size() > 0) {
                activity.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),123);
            }
        }
        mActivity = null;
    }
    
    /**
     * 添加相关权限
     *
     * @param permissionsList 权限集合
     * @param permission 权限
     * @return
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean addPermission(ArrayList<String> permissionsList, String permission) {
        // Returns true when the permission is granted or a rationale should be shown. It adds the
        // permission and returns false only when it is missing and no rationale is due. mActivity
        // must be non-null, which holds only inside getPersimmions.
        if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (mActivity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }
        } else {
            return true;
        }
    }
    
}
