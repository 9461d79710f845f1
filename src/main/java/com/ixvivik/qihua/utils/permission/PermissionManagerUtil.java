/*
 * Helps with runtime permissions. A lazily created shared instance checks and requests permissions
 * on API 23 and above. Show handles a request's result. If the first result is denied, it shows a
 * dialog: confirming either asks again, when the system would show a rationale, or opens the
 * permission settings screen and reports failure. Cancelling reports failure, and a granted first
 * result reports success at once.
 */
package com.ixvivik.qihua.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.ixvivik.qihua.view.UIAlertView;

public class PermissionManagerUtil {
    private static PermissionManagerUtil instance;

    public static PermissionManagerUtil getInstance(){
        if(instance == null){
            synchronized (PermissionManagerUtil.class){
                if(instance == null){
                    instance = new PermissionManagerUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Callers must check the API level before calling; both methods are available only from
     * Android M.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean checkPermission(Activity activity,String permission){
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestPermission(Activity activity,String [] permission,int rqcode){
        activity.requestPermissions(permission,rqcode);
    }


    public synchronized void Show(final Activity activity, final String permissions[], int requestCode, int[] grantResults, String title, final PermissionCallBack permissionCallBack) {
        // Only the first permission's result decides the outcome, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            new UIAlertView().show("权限申请", title, "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean confirm) {
                    if (confirm) {
                        // Below Android M a confirm does nothing and no callback fires.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // A false rationale after a denial usually means the user chose not to
                            // be asked again, so only the settings screen can grant the
                            // permission.
                            boolean showRationale = activity.shouldShowRequestPermissionRationale(permissions[0]);
                            if (!showRationale) {
                                MobilePermissionSetting.getInstance().jumpPermissionManage(activity);
                                if(permissionCallBack != null){
                                    permissionCallBack.failed(permissions,requestCode);
                                }
                            }else{
                                // The new result goes to the activity's
                                // onRequestPermissionsResult, not to permissionCallBack, so the
                                // caller must route it back into Show.
                                activity.requestPermissions(permissions, requestCode);
                            }
                        }
                    }else{
                        if(permissionCallBack != null){
                            permissionCallBack.failed(permissions,requestCode);
                        }
                    }
                }
            }, activity);
        } else {
            if(permissionCallBack != null){
                permissionCallBack.success(permissions,requestCode);
            }
        }
    }


    public  interface  PermissionCallBack{
         void success(String permissions[], int requestCode);
         void failed(String permissions[], int requestCode);
    }

}
