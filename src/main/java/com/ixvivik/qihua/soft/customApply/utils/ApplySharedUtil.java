/*
 * Stores small values in one private SharedPreferences file per company; the file name ends with
 * the company ID read from QihuaJni when the object is built. Every call fetches the preferences
 * again through the stored context, and every write commits synchronously and ignores commit's
 * boolean result. When a key is absent the getters return a fixed default: -1 for int and long,
 * null for String, and false for Boolean.
 */
package com.ixvivik.qihua.soft.customApply.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.Map;

public class ApplySharedUtil {
    /**
     * Context used for every getSharedPreferences call. The file name is fixed when the object is
     * constructed, so a later change of company needs a new instance.
     */
    private Context ctx;

    public ApplySharedUtil(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * 缓存文件的名称,附加公司ID
     */
    private String fileName = "apply_sharedpreference" + QihuaJni.getInstance(CoreApp.INSTANCE).GetCompID();

    /**
     * int类型,存值
     *
     * @param nameKey
     * @param nameValue
     */
    public void saveIntValue(String nameKey, int nameValue) {
        // commit writes before it returns, so the value is already saved when the call ends.
        SharedPreferences.Editor mPreferencesInt = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        mPreferencesInt.putInt(nameKey, nameValue);
        mPreferencesInt.commit();
    }

    public void saveLongValue(String nameKey, long nameValue) {
        SharedPreferences.Editor mPreferencesInt = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        mPreferencesInt.putLong(nameKey, nameValue);

        mPreferencesInt.commit();
    }

    public void saveBooleanValue(String nameKey, boolean nameValue) {
        SharedPreferences.Editor mPreferencesInt = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        mPreferencesInt.putBoolean(nameKey, nameValue);
        mPreferencesInt.commit();
    }

    /**
     * 移除SharePreferences
     *
     * @param nameKey
     */
    public void removeSharePreferences(String nameKey) {
        SharedPreferences.Editor mPreferences = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        mPreferences.remove(nameKey);
        mPreferences.commit();
    }

    /**
     * 判断是否存在该key
     *
     * @param strKey
     */
    public boolean contains(String strKey) {
        SharedPreferences mPreferences = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return mPreferences.contains(strKey);
    }

    /**
     * 获取当前SharedPreferences 下面的所有键值对
     *
     * @return
     */
    public Map<String, Object> getAllMap() {
        SharedPreferences mPreferences = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Unchecked cast of the map returned by getAll. Each value keeps the type it was stored
        // with.
        return (Map<String, Object>) mPreferences.getAll();

    }

    /***
     * 获取Int类型的值,默认值为-1,-1表示没有找到该key
     *
     * @param nameKey
     * @return
     */
    public Integer getIntValueByKey(String nameKey) {
        SharedPreferences mPreferences = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // A stored -1 cannot be told apart from a missing key. Use contains when the difference
        // matters.
        return mPreferences.getInt(nameKey, -1);
    }

    /***
     * 获取Long类型的值,默认值为-1,-1表示没有找到该key
     *
     * @param nameKey
     * @return
     */
    public Long getLongValueByKey(String nameKey) {
        SharedPreferences mPreferences = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return mPreferences.getLong(nameKey, -1);
    }

    /**
     * 存值
     */
    public void saveStringValue(String key, String value) {
        SharedPreferences.Editor mPreferencesString = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        mPreferencesString.putString(key, value);
        mPreferencesString.commit();
    }

    /**
     * 获取String类型值,默认值为空
     */
    public String getStringValueByKey(String key) {
        SharedPreferences mPreferences = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return mPreferences.getString(key, null);
    }

    /**
     * 获取Boolean值,默认为false
     */
    public Boolean getBooleanValueByKey(String key) {
        SharedPreferences mPreferences = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return mPreferences.getBoolean(key, false);
    }

    /**
     * 获取Int值并移除该key
     */
    public Integer getIntValueAndRemoveByKey(String key) {
        // Reads the value and then removes the key, so a second call returns -1.
        Integer value = this.getIntValueByKey(key);
        this.removeSharePreferences(key);
        return value;
    }

    public void setUserkey(String userkey) {
        // The user key is kept under the params_userkey entry of this company's file.
        ApplySharedUtil.this.saveStringValue("params_userkey", userkey);
    }

    public String getUserkey() {
        return getStringValueByKey("params_userkey");
    }
}
