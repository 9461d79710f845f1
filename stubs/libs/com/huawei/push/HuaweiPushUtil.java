/* Stand-in for the Huawei push integration's HuaweiPushUtil (a push service, not served by any registry): only the
   members this app calls. It connects to nothing; it records that push was set up and the tags the real service would
   subscribe (user and company of the logged-in account) in the app's SharedPreferences file "huawei_push". */
package com.huawei.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvivik.qihua.jni.QihuaJni;

public class HuaweiPushUtil {

    private static final String PREFS = "huawei_push";
    private static HuaweiPushUtil instance;

    private Context appContext;

    private HuaweiPushUtil() {
    }

    public static synchronized HuaweiPushUtil getInstance() {
        if (instance == null) {
            instance = new HuaweiPushUtil();
        }
        return instance;
    }

    /** 初始化推送：记下时间。 */
    public void init(Context context) {
        if (context == null) {
            return;
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs(appContext).edit().putLong("init_time", System.currentTimeMillis()).apply();
    }

    /** 按当前登录账号设置推送标签：user_<用户ID>、comp_<公司ID>。 */
    public void setTags(Context context, QihuaJni jni) {
        Context c = context != null ? context : appContext;
        if (c == null || jni == null) {
            return;
        }
        String tags = "user_" + jni.GetUserID() + ",comp_" + jni.GetCompID();
        prefs(c).edit().putString("tags", tags).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
