package com.ixvivik.qihua.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备标识
 */
public class DeviceUtil {

    private static final String PREFS = "qihua_device";
    private static final String KEY_ID = "unique_id";
    /** 早期一批设备共用的 ANDROID_ID，不能用来区分设备 */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    /**
     * 设备的唯一标识，不需要任何权限。优先用系统的 ANDROID_ID；取不到或是无效值时，生成一个 UUID。
     * 结果保存在本地，以后一直返回同一个值（卸载后重新生成）。
     */
    public static synchronized String getUniqueId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_ID, null);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(androidId) && !BROKEN_ANDROID_ID.equals(androidId)) {
            id = androidId;
        } else {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        sp.edit().putString(KEY_ID, id).commit();
        return id;
    }
}
