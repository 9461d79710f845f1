/*
 * Static accessors for the app's default SharedPreferences, fetched from CoreApp.INSTANCE on every
 * call, so CoreApp must exist before any of them run. Each writer uses commit, which writes
 * synchronously and blocks the calling thread until the disk write ends. Its boolean result is
 * discarded.
 */
package com.ixvivik.qihua.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixvivik.qihua.base.CoreApp;

public class PreferenceHelper {
	
	/**屏幕锁定状态*/
	public static final String SCREENLOCK_STATE="screenlock_state";

    /**锁屏页面语音留言播放音量*/
    public static final String VOICE_VOLUME = "VOICE_VOLUME";

    /**通讯录当前本地通讯录版本号**/
    public static final String CONTACTVERSION = "contact_version";
	/**
	 * 获取boolean型数据
	 *
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static boolean getBoolean(String key, boolean defaultValue) {
		// Returns defaultValue when the key is absent. A key stored with another type makes
		// SharedPreferences throw ClassCastException.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CoreApp.INSTANCE);
		return sp.getBoolean(key, defaultValue);
	}

	/**
	 * 设置boolean型数据
	 *
	 * @param key
	 * @param value
	 */
	public static void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CoreApp.INSTANCE).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * 获取int型数据
	 *
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static int getInt(String key, int defaultValue) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CoreApp.INSTANCE);
		return sp.getInt(key, defaultValue);
	}

	/**
	 * 设置int型数据
	 *
	 * @param key
	 * @param value
	 */
	public static void putInt(String key, int value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CoreApp.INSTANCE).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * 获取String型数据
	 *
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static String getString(String key, String defaultValue) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CoreApp.INSTANCE);
		return sp.getString(key, defaultValue);
	}

	/**
	 * 设置String型数据
	 *
	 * @param key
	 * @param value
	 */
	public static void putString(String key, String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CoreApp.INSTANCE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 删除某个key相应的数据
	 *
	 * @param key
	 */
	public static void remove(String key){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CoreApp.INSTANCE).edit();
		editor.remove(key);
		editor.commit();
	}
}
