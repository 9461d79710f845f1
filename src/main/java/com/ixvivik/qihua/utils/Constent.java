/*
 * Holds app-wide constants: broadcast action strings, intent extra keys, server address choices
 * and file paths under a qihua folder on external storage, plus one mutable meeting flag. The
 * paths are computed once when the class loads, so they follow the external storage root at that
 * moment. getIp and getPort give the server address, and the IP is taken from saved preferences
 * when one is set.
 */
package com.ixvivik.qihua.utils;

import android.text.TextUtils;

import com.ixvivik.qihua.base.CoreApp;

public class Constent
{
	/**
	 * Action names share the app package prefix, so senders and receivers must match the exact
	 * string; ACTION_BOOT is the platform boot broadcast instead.
	 */
	public static final String ACTION_COUNT_MESSAGE_NUM = "com.ixvivik.qihua.action.ACTION_COUNT_MESSAGE_NUM";
	public static final String ACTION_SHOW_MESSAGE_NUM = "com.ixvivik.qihua.action.ACTION_SHOW_MESSAGE_NUM";
	//应用更新
	public static final String ACTION_APP_UPDATE = "com.ixvivik.qihua.action.ACTION_APP_UPDATE";
	//开机自启
	public static final String ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";
	//保活
	public static final String ACTION_KEEPALIVE = "com.ixvivik.qihua.action.ACTION_KEEPALIVE";
	//守护保活
	public static final String ACTION_DAEMON_KEEPALIVE = "com.ixvivik.qihua.action.ACTION_DAEMON_KEEPALIVE";
	//刷新通讯录列表
	public static final String ACTION_REFRESH_CONTACT_LIST = "com.ixvivik.qihua.action.ACTION_UPDATE_CONTACT_LIST";

	/**
	 * Every path below builds on this root; for a root R, BasePath is R/qihua/ and LogPath is
	 * R/qihua/log/, and each ends in a slash so a file name can be appended directly.
	 */
	public static final String ExternalStorageRootPath = EnvironmentStateUtils.getExternalStorageDirectory().getPath();
	public static final String BasePath =  ExternalStorageRootPath+ "/qihua/";
	public static final String LogPath = BasePath + "log/";
	public static final String DbPath = BasePath + "db/";
	public static final String ImagePath = BasePath + "image/";
	public static final String AUDIO_PATH = BasePath + "downloder/audio/";
	public static final String DEFAULT_REMIND_AUDIO = BasePath+"remind/";
	public static final String VIDEO_COVER_PATH = BasePath + "downloder/cover/";
	public static final String FLOW_ATTACHMENT_PATH = BasePath+"/attachment/";
	/**
	 * The only non-final field here, so its value is shared state that any code can change.
	 */
	public static boolean isMeettingStart = false;

	public static final String ACTION_SYNC_CONTACT_COMPLETE = "com.ixvivik.qihua.action.ACTION_SYNC_CONTACT_COMPLETE";
	public static final String ACTION_REFRUSH_CHATACTIVITY = "com.ixvivik.qihua.action.ACTION_REFRUSH_CHATACTIVITY";
	public static final String ACTION_REFRUSH_CHATTITLE = "com.ixvivik.qihua.action.ACTION_REFRUSH_CHATTITLE";
	public static final String ACTION_REFRUSH_MESSAGELIST = "com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST";
	public static final String ACTION_REFRESH_CONTACT_FRAGMENT = "com.ixvivik.qihua.action.ACTION_REFRESH_CONTACT_FRAGMENT";
	public static final String ACTION_SCREENNOTICE_DELETE = "com.ixvivik.qihua.action.ACTION_SCREENNOTICE_DELETE";
	public static final String ACTION_SCREENNOTICE_NEWMESSAGE = "com.ixvivik.qihua.action.ACTION_SCREENNOTICE_NEWMESSAGE";
	public static final String ACTION_REFRESH_SOFT_ICON = "com.ixvivik.qihua.action.ACTION_REFRESH_SOFT_ICON";

	//聊天对话框id
	public static final String KEY_DIALOG_ID = "dialog_id";// 对话ID
	//UserInfo obj
	public static final String KEY_USERINFOR = "user";
	public static final String KEY_PERSONALINFO = "KEY_PERSONALINFO";
	public static final String KEY_CALLUSER="calluser";
	public static final String KEY_CALLING="calling";
	public static final String KEY_VIEDEO_FLAG="video";
	/**
	 * key result msg
	 * arg1
	 * arg2
	 * arg3
	 */
	public static final String KEY_RESULTARG1="arg1";
	public static final String KEY_RESULTARG2="arg2";
	public static final String KEY_RESULTARG3="arg3";

	//广播更改企业展示类型
	public static final String ACTION_CONTACTSET_DAILOG = "com.ixvivik.qihua.action.ACTION_CONTACTSET_DAILOG";
	//广播拍摄配置
	public static final String ACTION_CAMARESET_DAILOG = "com.ixvivik.qihua.action.ACTION_CAMARESET_DAILOG";
	//广播发送媒体类型
	public static final String ACTION_MEDIASET_DAILOG = "com.ixvivik.qihua.action.ACTION_MEDIASET_DAILOG";
	// 公司名称
	public static final String KEY_COMPYTITLE = "key_compytitle";
	//webView加载的url
	public static final String KEY_WEBVIEW_LOAD_URL = "key_webView_loadUrl";
	//webView加载的data
	public static final String KEY_WEBVIEW_LOAD_DATE = "data";
	//webView的标题
	public static final String KEY_WEBVIEWPAGETITLE = "key_webviewpagetitle";

	public static final String KEY_WEBVIEW_TITLE_TYPE = "titleType";

	public static final String TELPREFIX = "0";

	/**
	 * Two fixed server base addresses; neither is read inside this class, which takes its address
	 * from getIp and getPort.
	 */
	public static final String PATH_URL_RELASE = "http://release.server.example:8080";
	public static final String PATH_URL_DEBUG = "http://test.server.example:8080";

	/** 获取IP地址 */
	public static String getIp() {
		// A server IP saved in preferences, such as one stored by DebugUtils.setServerIP,
		// overrides the built-in CoreApp.IP; TextUtils.isEmpty treats both null and an empty
		// string as unset, so either falls back.
		String ip = SharedPreferencesUtil.getServerIp(CoreApp.INSTANCE);
		if (!TextUtils.isEmpty(ip))
			return ip;
		return CoreApp.IP;
	}

	/**
	 * 获取端口号
	 */
	public static int getPort() {
		// Unlike the IP, the port has no stored override and always comes from CoreApp.PORT.
		return CoreApp.PORT;
	}

}
