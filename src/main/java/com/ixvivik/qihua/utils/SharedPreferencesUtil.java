/*
 * Reads and writes login and app settings in one private SharedPreferences file. Every helper
 * opens the file by the same name and commits its editor synchronously. Most values sit under
 * fixed keys from SharedInfoForKey, with two exceptions. The password key is suffixed with a
 * company id, and the last company id is stored under the user name itself. So reading a password
 * takes three steps: read the saved name, look up its company id, then read the password for that
 * id. Missing values read back as the defaults declared below.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 
 * 轻量级存储数据
 * 
 */
public class SharedPreferencesUtil {

	/**
	 * The getters return these when a key is absent, and cleanUserInfo writes them back. A cleared
	 * value and a never-set one therefore read the same.
	 */
	public static final String STRING_DEFAULT = "";
	public static final boolean BOOLEAN_DEFAULT = false;
	public static final int INT_DEFAULT = 0;
	/**
	 * Key names shared by every helper. YXT_SHARED_FILE_NAME is the name of the preferences file,
	 * not a key inside it.
	 */
	class SharedInfoForKey {
		public static final String YXT_SHARED_FILE_NAME = "yxt_shared_file_name";
		public static final String LOGIN_STATE = "login_state";
		public static final String LOGIN_NAME = "login_name";
		public static final String LOGIN_PASSWORD = "login_password";
		public static final String LOGIN_USER_ID = "login_user_id";
		public static final String LOGIN_USER_ACCOUNT = "login_user_account";
		public static final String LOGIN_USER_HEAD_URL = "login_user_head_url";

		public static final String LOGIN_SERVER_IP = "login_server_ip";
		public static final String APP_SERVER_VERSION="app_server_version";
		public static final String APP_FIRST_LOGIN="app_first_login";
	}
	/**保存登录名和密码，用來自動登录*/
	public static void putUserInfor(Context context,String userName,
							   String password,int userId,int companyId,String userAccount,String headUrl) {
		// Writes the whole login record through one editor, so a single commit applies it all
		// together. The password goes under a company-specific key, e.g. companyId 7 gives
		// "login_password7". The company id itself is not saved here; putCompanyId stores it.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedInfoForKey.YXT_SHARED_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// 存储登录的状态。
		editor.putBoolean(SharedInfoForKey.LOGIN_STATE, true);
		// 存储登录的用户名。
		editor.putString(SharedInfoForKey.LOGIN_NAME, userName);
		// 存储登录的密码。
		editor.putString(SharedInfoForKey.LOGIN_PASSWORD + companyId, password);
		// 存储登录人的用户id。
		editor.putInt(SharedInfoForKey.LOGIN_USER_ID, userId);
		//登录人的账号（登录人的用户名）。
		editor.putString(SharedInfoForKey.LOGIN_USER_ACCOUNT, userAccount);
		editor.putString(SharedInfoForKey.LOGIN_USER_HEAD_URL, headUrl);
		// commit() writes before returning, so a read that follows sees these values. Its boolean
		// result is not checked.
		editor.commit();
	}
	/** 清除用户信息 */
	public static void cleanUserInfo(Context context) {
		// The state key is removed, so getLoginState falls back to false. The other fields are
		// overwritten with the defaults rather than removed.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedInfoForKey.YXT_SHARED_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(SharedInfoForKey.LOGIN_STATE);
		editor.putString(SharedInfoForKey.LOGIN_NAME, STRING_DEFAULT);
		// getUserName and getCompanyId read the committed file, not this editor, so they still see
		// the old user name. The password cleared is therefore the one for that user's last
		// company, e.g. name "li" with saved company 3 clears "login_password3". The
		// name-to-company entry stays until removeCompanyId drops it.
		editor.putString(SharedInfoForKey.LOGIN_PASSWORD + getCompanyId(context, getUserName(context)), STRING_DEFAULT);
		editor.putInt(SharedInfoForKey.LOGIN_USER_ID, INT_DEFAULT);
		editor.putString(SharedInfoForKey.LOGIN_USER_ACCOUNT, STRING_DEFAULT);
		editor.putString(SharedInfoForKey.LOGIN_USER_HEAD_URL, STRING_DEFAULT);
		editor.commit();
	}


	/** 获取登陆的用户的账号 */
	public static String getUserInforAccount(Context context) {
		// Returns the account saved by putUserInfor, or an empty string if none was saved or after
		// cleanUserInfo.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedInfoForKey.YXT_SHARED_FILE_NAME,
				Context.MODE_PRIVATE);
		return sharedPreferences.getString(SharedInfoForKey.LOGIN_USER_ACCOUNT, STRING_DEFAULT);
	}

	// ==============================================================================
	/** 保存用户的登录状态 */
	public static void putLoginState(Context context,boolean state) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedInfoForKey.YXT_SHARED_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Only the flag changes. Setting it to false leaves the saved name, password and ids in
		// place.
		editor.putBoolean(SharedInfoForKey.LOGIN_STATE, state);
		editor.commit();
	}
	/**获取用户的登录状态*/
	public static boolean getLoginState(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedInfoForKey.YXT_SHARED_FILE_NAME,
				Context.MODE_PRIVATE);
		// Returns false when the flag was never set or after cleanUserInfo removed it.
		return sharedPreferences.getBoolean(SharedInfoForKey.LOGIN_STATE, BOOLEAN_DEFAULT);
	}
	/**保存登录名，可用於獲取默認企業號*/
	public static void putUserName(Context context,String userName) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedInfoForKey.YXT_SHARED_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Changing the name also changes which company id getCompanyId, cleanUserInfo and
		// removeCompanyId look up, because that id is keyed by the name.
		editor.putString(SharedInfoForKey.LOGIN_NAME, userName);
		editor.commit();
	}
	/**獲取保存的登錄名*/
	public static String getUserName(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedInfoForKey.YXT_SHARED_FILE_NAME,
				Context.MODE_PRIVATE);
		return sharedPreferences.getString(SharedInfoForKey.LOGIN_NAME, STRING_DEFAULT);
	}
	/**保存密碼*/
	public static void putPassWord(Context context,int companyId,String password){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedInfoForKey.YXT_SHARED_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Each company id gets its own password key, so passwords for several companies can
		// coexist. A companyId of 0, the INT_DEFAULT, simply maps to "login_password0".
		editor.putString(SharedInfoForKey.LOGIN_PASSWORD + companyId, password);
		editor.commit();
	}
	/**獲取密碼*/
	public static String getPassWord(Context context,int companyId) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedInfoForKey.YXT_SHARED_FILE_NAME,
				Context.MODE_PRIVATE);
		// Returns an empty string when no password was saved for that company.
		return sharedPreferences.getString(SharedInfoForKey.LOGIN_PASSWORD + companyId, STRING_DEFAULT);
	}
	// ==============================================================================
	/**记录用户中上次登录的企业id*/
	public static void putCompanyId(Context context,String userName,int companyId){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedInfoForKey.YXT_SHARED_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The user name is used directly as the key, so each name keeps one company id, and saving
		// again overwrites it.
		editor.putInt(userName, companyId);
		editor.commit();
	}
	/**获得用户上次登录的企业id*/
	public static int getCompanyId(Context context,String userName) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedInfoForKey.YXT_SHARED_FILE_NAME,
				Context.MODE_PRIVATE);
		// Returns 0 when the name has no saved company.
		return sharedPreferences.getInt(userName, INT_DEFAULT);
	}
	public static void removeCompanyId(Context context){
		// Starts from the saved user name. When none is saved (an empty string), nothing is
		// removed.
		String userName=getUserName(context);
		if (!TextUtils.isEmpty(userName)){
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					SharedInfoForKey.YXT_SHARED_FILE_NAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.remove(userName);
			editor.commit();
		}
		
	}
	/** 保存当前登录人的userId */
	public static void putUserId(Context context,int userId) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedInfoForKey.YXT_SHARED_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(SharedInfoForKey.LOGIN_USER_ID, userId);
		editor.commit();
	}
	/** 获得当前登录人的userId */
	public static int getUserId(Context context) 
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedInfoForKey.YXT_SHARED_FILE_NAME,
				Context.MODE_PRIVATE);
		// Returns 0 when the id was never set or after cleanUserInfo.
		return sharedPreferences.getInt(SharedInfoForKey.LOGIN_USER_ID, INT_DEFAULT);
	}
	public static void putHeadUrl(Context context,String headUrl){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedInfoForKey.YXT_SHARED_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// putUserInfor writes the same key, and cleanUserInfo resets it to an empty string.
		editor.putString(SharedInfoForKey.LOGIN_USER_HEAD_URL, headUrl);
		editor.commit();
	}
	public static String getHeadUrl(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedInfoForKey.YXT_SHARED_FILE_NAME,
				Context.MODE_PRIVATE);
		return sharedPreferences.getString(SharedInfoForKey.LOGIN_USER_HEAD_URL, STRING_DEFAULT);
	}
	/** 保存登录ip */
	public static void putServerIp(Context context,String ip) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedInfoForKey.YXT_SHARED_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The server address has its own key, which cleanUserInfo never touches, so it survives
		// clearing the user record.
		editor.putString(SharedInfoForKey.LOGIN_SERVER_IP, ip);
		editor.commit();
	}
	/** 获得登录ip */
	public static String getServerIp(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedInfoForKey.YXT_SHARED_FILE_NAME,
				Context.MODE_PRIVATE);
		return sharedPreferences.getString(SharedInfoForKey.LOGIN_SERVER_IP, STRING_DEFAULT);
	}
	//app最新版本
	public static void putAPPServerVersion(Context context,String verson) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedInfoForKey.YXT_SHARED_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Like the server address, the version string and the first-login flag sit outside the
		// user record, and cleanUserInfo does not reset them.
		editor.putString(SharedInfoForKey.APP_SERVER_VERSION, verson);
		editor.commit();
	}
	public static String getAPPServerVersion(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedInfoForKey.YXT_SHARED_FILE_NAME,
				Context.MODE_PRIVATE);
		// Returns an empty string until a version has been stored.
		return sharedPreferences.getString(SharedInfoForKey.APP_SERVER_VERSION, "");
	}
	public static void putCheckFirst(Context context,boolean checked){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedInfoForKey.YXT_SHARED_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(SharedInfoForKey.APP_FIRST_LOGIN, checked);
		editor.commit();
	}
	public static boolean getCheckFirst(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedInfoForKey.YXT_SHARED_FILE_NAME,
				Context.MODE_PRIVATE);
		// Returns false until putCheckFirst has stored a value.
		return sharedPreferences.getBoolean(SharedInfoForKey.APP_FIRST_LOGIN,false);
	}
}
