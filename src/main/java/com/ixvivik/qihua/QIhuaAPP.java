/*
 * Sets up CoreApp from resource values at startup and registers this Application as both the
 * native-event callback and the core callback. Every session-ending event (password change, login
 * elsewhere, expiry, removal from the company, device rejection, kick-out) goes through
 * showLogoutDialog. That method clears the saved login state and alerts on the top activity.
 * logout then stops the background service, releases the native connection, opens the login screen
 * with an exitType extra and pops the other activities. instance, the named-activity map and the
 * lazily created DBSevice are process-wide state, and getInstance returns null until onCreate has
 * run.
 */
package com.ixvivik.qihua;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bumptech.glide.request.target.ViewTarget;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.base.CoreCallback;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.jni.QihuaJniCallBcak;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.setting.gesturelock.SafeAuthUtil;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;
import com.ixvivik.qihua.view.UIAlertView;
import com.yxt.daemon.BaseApplication;

import java.util.HashMap;

/**
 * 应用入口：初始化 CoreApp（服务器地址、端口、版本、系统类型取自 res/values/config.xml），
 * 并接收底层的来电、踢出、到期、设备验证事件。
 */
public class QIhuaAPP extends BaseApplication implements QihuaJniCallBcak, CoreCallback {

    private static QIhuaAPP instance;
    /**
     * Activities registered by name until destoryActivity removes them; registering an existing
     * name replaces the earlier entry without finishing it.
     */
    private static HashMap<String, Activity> destoryMap = new HashMap<String, Activity>();

    public static boolean hasGetCollection = false;

    private DBSevice dbSevice;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the static helpers below, such as getUserID, can reach the application
        // during the rest of startup.
        instance = this;
        // 必须在 QihuaJni 加载之前，QihuaJni 的静态字段读取 CoreApp.VERSION / SYSTEM_TYPE
        CoreApp.INSTANCE = this;
        CoreApp.init(new CoreApp.Builder()
                .setIP(getString(R.string.server_ip))
                .setPort(getResources().getInteger(R.integer.server_port))
                .setVersion(getString(R.string.core_version))
                .setSystemType(getResources().getInteger(R.integer.system_type))
                .isDebug(getResources().getBoolean(R.bool.is_debug))
                .setCoreCallback(this));
        // QihuaJni.getInstance(this) returns the native wrapper, and setCallback routes its call
        // and exit events to the overrides below.
        getQIhuaJni().setCallback(this);
        // 列表里的头像等 ImageView 自己用 setTag 存位置，Glide 的请求另存在独立的 tag id 下
        try {
            ViewTarget.setTagId(R.id.glide_tag);
        } catch (IllegalArgumentException e) {
            // 同一进程里只能设置一次（应用再次创建时已设置过）
        }
    }

    public static QIhuaAPP getInstance() {
        return instance;
    }

    public QihuaJni getQIhuaJni() {
        return QihuaJni.getInstance(this);
    }

    /**
     * synchronized, so threads racing on the first call still share a single DBSevice built on the
     * native wrapper.
     */
    public synchronized DBSevice dbSevice() {
        if (dbSevice == null) {
            dbSevice = new DBSevice(getQIhuaJni());
        }
        return dbSevice;
    }

    public static String getSeverUrl(String serverName) {
        return CoreApp.getSeverUrl(serverName);
    }

    public static QihuaJni getContxtQihuajin(Context context) {
        return QihuaJni.getInstance(context);
    }

    /**
     * Static, so it depends on onCreate having stored instance.
     */
    public static int getUserID() {
        return getInstance().getQIhuaJni().GetUserID();
    }

    public static String getUserAccount(Context context) {
        return QihuaJni.getInstance(context).GetUserAccount();
    }

    /**
     * Reads the stored record for the user id that the native layer currently reports.
     */
    public static UserInfor getUserInfor(Context context) {
        return getInstance().dbSevice().getUserInfor(getUserID());
    }

    public String getCompName() {
        return getQIhuaJni().GetCompName();
    }

    /**
     * 退出登录、切换企业时恢复：断开底层连接
     */
    public void restoreDefaultSettings() {
        getQIhuaJni().releaseJniConnect();
    }

    public static void addDestoryActivity(Activity activity, String activityName) {
        destoryMap.put(activityName, activity);
    }

    public static void destoryActivity(String activityName) {
        // Removed before finishing, so a second call with the same name does nothing.
        Activity activity = destoryMap.remove(activityName);
        if (activity != null) {
            activity.finish();
        }
    }

    // ========== QihuaJniCallBcak ==========

    @Override
    public void switchTonghuaActivity(String groupname, String appAcount, int intCallType) {
        Intent intent = new Intent(this, TongHuaActivity.class);
        // NEW_TASK is required because the activity is started from the Application context rather
        // than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The group name goes under "calling", the account under "video" and the call type under
        // "dialog_id".
        intent.putExtra("calling", groupname);
        intent.putExtra("video", appAcount);
        intent.putExtra("dialog_id", intCallType);
        startActivity(intent);
    }

    @Override
    public void showExitDialog(int errorCode) {
        // Code 0 logs out with exitType "0". Codes 1 and 3 and any other value, including 2, use
        // "-1" and differ only in the message.
        switch (errorCode) {
            case 0:
                showLogoutDialog("您的密码已被修改，请重新登录", "0");
                break;
            case 1:
                showLogoutDialog("您的账号已在其他设备登录，您已被迫下线", "-1");
                break;
            case 3:
                showLogoutDialog("企业服务已到期，请联系管理员", "-1");
                break;
            default:
                showLogoutDialog("您已下线，请重新登录", "-1");
                break;
        }
    }

    @Override
    public void showSystemDialog() {
        // Removal from the company is the only case that passes exitType "2".
        showLogoutDialog("您已被移出企业，请重新登录", "2");
    }

    @Override
    public void showDeviceAuthExitDialog(int errorCode) {
        // Only code 2 means the device is banned; every other code asks for authorization from a
        // device that is already logged in.
        if (errorCode == 2) {
            showLogoutDialog("此设备已被禁止登录", "-1");
        } else {
            showLogoutDialog("此设备未通过验证，请在已登录的设备上授权", "-1");
        }
    }

    @Override
    public void showKickOutDialog(String accout, String groupname) {
        showLogoutDialog("您的账号 " + accout + " 已被服务器下线", "-1");
    }

    /**
     * 在当前界面提示，确定后退出登录并回到登录页；exitType 见 MainActivity
     */
    private void showLogoutDialog(String content, final String exitType) {
        // Cleared before anything else, so the stored state is logged-out whether or not the
        // dialog is ever confirmed.
        SharedPreferencesUtil.putLoginState(this, false);
        Activity top = ScreenManager.getScreenManager().currentActivity();
        // With no live activity to host the alert, logout happens at once without a prompt.
        if (top == null || top.isFinishing()) {
            logout(exitType);
            return;
        }
        // The callback ignores its boolean, so any way the alert reports back leads to logout.
        new UIAlertView().show("提示", content, null, "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean b) {
                logout(exitType);
            }
        }, top);
    }

    private void logout(String exitType) {
        // Order: stop the service, drop the native connection, start the login screen as a new
        // task, then pop the remaining activities.
        stopService(new Intent(this, MyService.class));
        restoreDefaultSettings();
        Intent loginIntent = new Intent(this, MainActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        loginIntent.putExtra("exitType", exitType);
        startActivity(loginIntent);
        ScreenManager.getScreenManager().popAllActivityExceptOne(null);
    }

    // ========== CoreCallback ==========

    @Override
    public boolean authPageEnable() {
        // The CoreCallback methods only forward to the gesture-lock and screen-popup singletons.
        return SafeAuthUtil.authPageEnable();
    }

    @Override
    public void checkUnreadNotice() {
        ScreenPopupManager.getInstance().checkUnreadNotice();
    }

    @Override
    public void registerSafeAuthPage(Context context) {
        SafeAuthUtil.getInstance().registerSafeAuthPage(context);
    }

    @Override
    public void setNeedShowAuthPage(boolean need) {
        SafeAuthUtil.getInstance().setIsNeedShowAuthPage(need);
    }
}
