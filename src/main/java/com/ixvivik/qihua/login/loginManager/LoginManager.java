/*
 * Validates login input and handles login-screen chores for a MainActivity: it requests storage
 * and phone permissions, loads the saved avatar as a circle, and gates login on a chain of checks.
 * setCheckCode stores the entered and expected codes that checkLoginValue later passes to
 * checkCode. removeCompIdFlag turns true only after a check succeeds.
 */
package com.ixvivik.qihua.login.loginManager;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;
import com.ixvivik.qihua.view.GlideCircleTransform;

public class LoginManager {
    private MainActivity activity;
    public LoginManager(MainActivity activity)
    {
        this.activity=activity;
    }
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
   private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_SMS };

    private String inputCheckCode="";
    private String checkCode="";
    public boolean removeCompIdFlag = false;
    public void setCheckCode(String input,String checkCode)
    {
        this.inputCheckCode=input;
        this.checkCode=checkCode;
    }
    /**
     * Only write-storage is tested, and only on API 23 and up. When it is missing, all four
     * permissions are requested at once under request code 1, and the answer arrives in the
     * activity's onRequestPermissionsResult.
     */
    public  void getPersimmions() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        }
    }
    public void loadImage(ImageView userImg)
    {
        String headUrl = SharedPreferencesUtil.getHeadUrl(activity);
        Glide.with(activity)
                .load(headUrl)
                .placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                .into(userImg);
    }
 /**
  * Checks run in order: account, password, code, network. The first failure shows its toast and
  * returns false, so later checks never run. removeCompIdFlag is set only when every check passes,
  * and nothing here resets it.
  */
 public boolean checkLoginValue(String userAccount,String  pwd)
 {
     if (TextUtils.isEmpty(userAccount)) {
         ConUtil.showToast(activity, "用户名不能为空");
         return false;
     }
     if (TextUtils.isEmpty(pwd)) {
         ConUtil.showToast(activity, "密码不能为空");
         return  false;
     }
  if(!checkCode(inputCheckCode,checkCode))
  {
   return false;
  }
  if(!ConUtil.isConn(activity))
  {
      ConUtil.showToast(activity, "请检查网络连接");
      return false;
  }
  removeCompIdFlag = true;
  return true;

 }
 // Verification code check is currently disabled; always passes.
 private boolean checkCode(String code,String checkCode)
 {
     boolean success = true;
     return success;
 }
}
