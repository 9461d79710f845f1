/*
 * Decides when to show the gesture or password auth screen and keeps the lock settings in
 * GesturePref: the active lock, the wakeTime mode, the last auth type and the persisted failure
 * count. registerSafeAuthPage reads isNeedShowAuthPage and wakeTime to launch GestureAuthActivity
 * or PasswordAuthActivity. The server wake mode from QihuaJni drives initServerWakeMode and
 * resetAuthMode, which can force the password lock. After too many failures, release wipes the
 * login state and goToLogin restarts at MainActivity.
 */
package com.ixvivik.qihua.setting.gesturelock;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.notification.IntentSkipActivity;
import com.ixvivik.qihua.notification.screennotice.ScreenNoticeActivity;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.setting.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;
import com.ixvivik.qihua.view.UIAlertView;

import java.io.File;

public class SafeAuthUtil {
    public static final int AUTH_TYPE_NONE = 0;
    public static final int AUTH_TYPE_GESTURE = 1;
    public static final int AUTH_TYPE_PASSWORD = 2;

    public static final int SERVER_WAKE_MODE_NONE = 0;
    public static final int SERVER_WAKE_MODE_ALL = 1;
    public static final int SERVER_WAKE_MODE_HALF = 2;

    /**
     * Number of failures allowed; getLastAuthCount subtracts the stored count from this value.
     */
    public static final int MAX_AUTH_COUNT = 5;

    public static final String ACTION_AUTH_PASSWORD_SUCCESS = "com.ixvivik.qihua.A";

    private static SafeAuthUtil instance;
    /**
     * Static flag shared by all callers; registerSafeAuthPage's posted task clears it, and so does
     * a successful gesture match.
     */
    public static boolean isNeedShowAuthPage;
    /**
     * In-memory copy of the wakeCount preference; reads always go back to the preference.
     */
    private static int auth_count;

    public static synchronized SafeAuthUtil getInstance() {
        if (instance == null) {
            synchronized (SafeAuthUtil.class) {
                if (instance == null) {
                    instance = new SafeAuthUtil();
                }
            }
        }
        return instance;
    }

    public boolean isNeedShowAuthPage() {
        return isNeedShowAuthPage;
    }

    public void setIsNeedShowAuthPage(boolean isNeedShowAuthPage) {
        SafeAuthUtil.isNeedShowAuthPage = isNeedShowAuthPage;
    }


    /**
     * Rejects the notice screens and both auth screens, so registering from one of them does
     * nothing.
     */
    private boolean isCanShowAuthPage(Context context) {
        return !(context instanceof ScreenNoticeActivity) && !(context instanceof IntentSkipActivity)
                && !(context instanceof GestureAuthActivity) && !(context instanceof PasswordAuthActivity);
    }

    /**
     * Returns without posting for a rejected context, when no auth page is pending, or when not
     * logged in. The 200 ms delayed task clears the flag before choosing a page, so each request
     * is handled once.
     */
    public synchronized void registerSafeAuthPage(final Context context) {
        if (!isCanShowAuthPage(context)) {
            return;
        }
        if (!isNeedShowAuthPage) {
            return;
        }
        if (!checkLogin()) {
            return;
        }
        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                isNeedShowAuthPage = false;
                // wakeTime 2, written under SERVER_WAKE_MODE_HALF, asks only when ConUtil.isConn
                // reports no connection, and then falls back to the password page even if no
                // password lock is set. wakeTime 1 prefers the gesture lock, then the password
                // lock, and otherwise shows nothing. Other values, such as the 0 written by
                // closeAuth, show nothing.
                if (getWakeTime() == 2) {
                    if (!ConUtil.isConn(context)) {
                        if (isHasGestureLock()) {
                            showGestureLockPage(context);
                        } else {
                            showPasswordLockPage(context);
                        }
                    }
                } else if (getWakeTime() == 1) {
                    if (isHasGestureLock()) {
                        showGestureLockPage(context);
                    } else if (isHasPasswordLock()) {
                        showPasswordLockPage(context);
                    }
                }
            }
        }, 200);
    }

    /**
     * Counts as logged in only if the stored login state is true and both the user name and the
     * password stored under GetCompID() are non-empty.
     */
    private boolean checkLogin() {
        String username = SharedPreferencesUtil.getUserName(QIhuaAPP.getInstance());
        String pwd = SharedPreferencesUtil.getPassWord(QIhuaAPP.getInstance(),QIhuaAPP.getInstance().getQIhuaJni().GetCompID());
        return SharedPreferencesUtil.getLoginState(QIhuaAPP.getInstance()) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd);
    }

    private static boolean isHasGestureLock() {
        return GesturePref.getBoolean("isHasGestureLock", false);
    }

    private static boolean isHasPasswordLock() {
        return GesturePref.getBoolean("isHasPasswordLock", false);
    }

    /**
     * Gesture and password locks are kept exclusive: setting one clears the other flag.
     */
    public static void setGestureLock() {
        GesturePref.putBoolean("isHasPasswordLock", false);
        GesturePref.putBoolean("isHasGestureLock", true);
    }

    public static void setPasswordLock() {
        GesturePref.putBoolean("isHasGestureLock", false);
        // Switching to the password lock also clears the stored gesture, so GestureAuthActivity
        // would close on its empty-gesture check.
        GesturePref.clearGesture(QIhuaAPP.getInstance());
        GesturePref.putBoolean("isHasPasswordLock", true);
    }

    private void showGestureLockPage(Context context) {
        Intent intent = new Intent(context, GestureAuthActivity.class);
        context.startActivity(intent);
    }

    private void showPasswordLockPage(Context context) {
        Intent intent = new Intent(context, PasswordAuthActivity.class);
        intent.putExtra("type", "auth_password");
        context.startActivity(intent);
    }

    /**
     * The gesture lock takes priority if both flags are set; with neither set the result is
     * AUTH_TYPE_NONE.
     */
    public static int getAuthType() {
        if (isHasGestureLock()) {
            return AUTH_TYPE_GESTURE;
        } else if (isHasPasswordLock()) {
            return AUTH_TYPE_PASSWORD;
        } else {
            return AUTH_TYPE_NONE;
        }
    }

    /**
     * Saves the current auth type as lastAuthType before every branch forces the password lock.
     * SERVER_WAKE_MODE_ALL writes wakeTime 1 and HALF writes 2, while NONE or an unknown mode
     * leaves wakeTime unchanged. showResetGestureDialog reads lastAuthType later.
     */
    public static void resetAuthMode() {
        //记录唤醒模式修改前的认证方式
        GesturePref.putInt("lastAuthType", getAuthType());
        switch (QihuaJni.getInstance(QIhuaAPP.getInstance()).GetServerWakeMode()) {
            case SERVER_WAKE_MODE_ALL:
                setPasswordLock();
                GesturePref.putInt("wakeTime", 1);
                break;
            case SERVER_WAKE_MODE_HALF:
                setPasswordLock();
                GesturePref.putInt("wakeTime", 2);
                break;
            case SERVER_WAKE_MODE_NONE:
            default:
                setPasswordLock();
                break;
        }
    }

    private static boolean isLastAuthTypeGesture() {
        return GesturePref.getInt("lastAuthType", AUTH_TYPE_NONE) == AUTH_TYPE_GESTURE;
    }

    private static void resetLastAuthType() {
        GesturePref.putInt("lastAuthType", AUTH_TYPE_NONE);
    }

    public static void closeAuth() {
        GesturePref.clearGesture(QIhuaAPP.getInstance());
        GesturePref.putBoolean("isHasPasswordLock", false);
        GesturePref.putBoolean("isHasGestureLock", false);
        GesturePref.putInt("wakeTime", 0);
    }

    public boolean isSetServerWakeMode() {
        return QihuaJni.getInstance(QIhuaAPP.getInstance()).GetServerWakeMode() != SERVER_WAKE_MODE_NONE;
    }

    public boolean isCanChangeWakeTime() {
        return QihuaJni.getInstance(QIhuaAPP.getInstance()).GetServerWakeMode() != SERVER_WAKE_MODE_ALL;

    }

    /**
     * Unlike resetAuthMode, this keeps an existing lock. ALL always writes wakeTime 1 and sets the
     * password lock only when no lock exists. HALF writes wakeTime 2 and the password lock only
     * when no lock exists. NONE changes nothing.
     */
    public static void initServerWakeMode() {
        switch (QihuaJni.getInstance(QIhuaAPP.getInstance()).GetServerWakeMode()) {
            case SERVER_WAKE_MODE_ALL:
                GesturePref.putInt("wakeTime", 1);
                if (getAuthType() == AUTH_TYPE_NONE) {
                    setPasswordLock();
                }
                break;
            case SERVER_WAKE_MODE_HALF:
                if (getAuthType() == AUTH_TYPE_NONE) {
                    GesturePref.putInt("wakeTime", 2);
                    setPasswordLock();
                }
                break;
            case SERVER_WAKE_MODE_NONE:
            default:
                break;
        }
    }

    /**
     * With nothing stored this returns 1, the mode in which registerSafeAuthPage always asks when
     * a lock exists.
     */
    public int getWakeTime() {
        return GesturePref.getInt("wakeTime", 1);
    }

    public void setWakeTime(int wakeTime) {
        GesturePref.putInt("wakeTime", wakeTime);
    }

    public static void resetAuthCount() {
        auth_count = 0;
        GesturePref.putInt("wakeCount",auth_count);
    }

    /**
     * Reads the stored count before incrementing so failures persist across instances; e.g. a
     * stored 2 becomes 3, leaving getLastAuthCount() at 2.
     */
    public static void addAuthCount() {
        auth_count = GesturePref.getInt("wakeCount",0);
        auth_count++;
        GesturePref.putInt("wakeCount",auth_count);
    }

    /**
     * Returns MAX_AUTH_COUNT minus the stored count, so 0 or less means no attempts remain.
     */
    public static int getLastAuthCount() {
        return MAX_AUTH_COUNT - GesturePref.getInt("wakeCount",0);
    }

    /**
     * Resets the failure count so the next session starts with 5 attempts, and forces the password
     * lock through resetAuthMode. It also restores app defaults and clears the login state and
     * saved password, so checkLogin fails afterwards.
     */
    public static void release() {
        resetAuthCount();
        resetAuthMode();
        QIhuaAPP.getInstance().restoreDefaultSettings();
        SharedPreferencesUtil.putLoginState(QIhuaAPP.getInstance(),
                false);
        SharedPreferencesUtil.putPassWord(QIhuaAPP.getInstance(), QIhuaAPP.getInstance().getQIhuaJni().GetCompID(),
                "");
    }

    /**
     * Stops MyService, then starts MainActivity with exitType "0". NEW_TASK is needed because the
     * application context, not an activity, starts it. ScreenManager's popAllActivityExceptOne is
     * then called with null.
     */
    public static void goToLogin() {
        Intent intent = new Intent(QIhuaAPP.getInstance(), MyService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        QIhuaAPP.getInstance().stopService(intent);

        Intent loginIntent = new Intent(QIhuaAPP.getInstance(), MainActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        loginIntent.putExtra("exitType", "0");
        QIhuaAPP.getInstance().startActivity(loginIntent);
        ScreenManager.getScreenManager().popAllActivityExceptOne(null);
    }

    public void showResetGestureDialog(final Context context) {
        // The dialog shows only when resetAuthMode recorded a gesture lock, and confirming opens
        // GestureSetupActivity. lastAuthType is reset either way, so the prompt appears at most
        // once after each reset.
        if (isLastAuthTypeGesture()) {
            new UIAlertView().show("提示",
                    "您的手势密码已关闭，请重新设置手势密码", "跳过", "确定",
                    new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean paramBoolean) {
                            if (paramBoolean) {
                                Intent intent = new Intent(context, GestureSetupActivity.class);
                                context.startActivity(intent);
                            }
                        }
                    }, context);
        }
        resetLastAuthType();
    }

    /**
     * 清空数据
     */
    public static void clearDeviceData() {
        // Removes the directory at Constent.BasePath, the external cache and the stored user info.
        FileHelper.deleteFileDirectory(new File(Constent.BasePath));
        ConUtil.cleanExternalCache(QIhuaAPP.getInstance());
        SharedPreferencesUtil.cleanUserInfo(QIhuaAPP.getInstance());
    }

    public static boolean authPageEnable() {
        int size = 0;
        if (ScreenManager.getScreenManager().getActivity(PasswordAuthActivity.class) != null
                || ScreenManager.getScreenManager().getActivity(GestureAuthActivity.class) != null) {
            size = 1;
        }
        // True only when ScreenManager tracks neither auth activity and no auth page is pending
        // with a lock set; e.g. a pending flag with AUTH_TYPE_NONE still gives true if no auth
        // screen is open.
        return !(isNeedShowAuthPage && getAuthType() != SafeAuthUtil.AUTH_TYPE_NONE) && size == 0;
    }
}
