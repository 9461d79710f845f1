/*
 * Tests whether the camera can be used by opening it and at once releasing it, and shows a toast
 * through the application context when it cannot.
 */
package com.ixvivik.qihua.utils;

import android.hardware.Camera;
import android.widget.Toast;

import com.ixvivik.qihua.base.CoreApp;

/**
 * 判断摄像头是否可用
 */
public class CameraUtil {
    //判断摄像头是否被禁用，不可用时提示用户打开摄像头权限
    public static boolean isCameraEnable() {
        boolean result = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
        } catch (Exception e) {
            result = false;
        }
        // Camera.open returns null when the device has no back-facing camera, so that also counts
        // as unavailable.
        if (mCamera == null) {
            result = false;
        } else {
            // Releasing frees the camera for whoever opens it next.
            mCamera.setPreviewCallback(null);
            mCamera.release();
        }
        if (!result) {
            Toast.makeText(
                    CoreApp.INSTANCE,
                    "摄像头启动失败，请尝试在手机的应用权限管理或手机安全软件中打开摄像头权限",
                    Toast.LENGTH_SHORT).show();
        }
        return result;
    }
}
