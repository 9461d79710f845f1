/*
 * Static helpers that identify the current user. getUserID and getUserAccount read from the native
 * QihuaJni session once its loginStateFinsh equals 1, and from stored preferences otherwise.
 * getUserInfor then uses them to look the user up through CoreUtil.
 */
package com.ixvivik.qihua.enty;

import android.content.Context;
import android.text.TextUtils;

import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.base.CoreUtil;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;

public class UserInfoManager {

    /**
     * Looks the user up by account first and falls back to a lookup by user ID, so a null result
     * means both lookups failed.
     */
    public static UserInfor getUserInfor(Context mContext) {
        UserInfor userInfor = CoreUtil.getInstance().getUserInfor(getUserAccount(mContext));
        if (userInfor == null)
            userInfor = CoreUtil.getInstance().getUserInfor(getUserID());
        return userInfor;
    }

    public static int getUserID() {
        QihuaJni qihuaJni = QihuaJni.getInstance(CoreApp.INSTANCE);
        if (qihuaJni.loginStateFinsh == 1) {
            return qihuaJni.GetUserID();
        } else {
            return SharedPreferencesUtil.getUserId(qihuaJni.context);
        }
    }

    public static String getUserAccount(Context mContext) {
        QihuaJni qihuaJni = QihuaJni.getInstance(CoreApp.INSTANCE);
        String account;
        if (qihuaJni.loginStateFinsh == 1) {
            account = qihuaJni.GetUserAccount();
        } else {
            account = SharedPreferencesUtil.getUserInforAccount(mContext);
        }
        // 账号为空时按登录手机号查找用户
        if (TextUtils.isEmpty(account)) {
            String name = SharedPreferencesUtil.getUserName(CoreApp.INSTANCE);
            UserInfor userInfor = CoreUtil.getInstance().getUserInforByMobile(name);
            if (userInfor != null)
                account = userInfor.Account;
        }
        return account;
    }
}
