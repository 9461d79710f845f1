/*
 * Appends diagnostic records to text files in a log folder on external storage. Each public writer
 * gathers the user name and company id from preferences, and the account, user id and company id
 * from the native QihuaJni layer. It formats them with a timestamp and hands the text to
 * writeToFile, which appends it to a named file. setServerIP reads debug extras from an Intent,
 * switches the app into debug mode and stores a server address that Constent.getIp later prefers.
 */
package com.ixvivik.qihua.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.jni.QihuaJni;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 系统调试消息
 * 
 */
public class DebugUtils {
	/**
	 * Computed once at class load; writeToFile creates the folder on demand.
	 */
	public static final String LOG_PATH = Environment.getExternalStorageDirectory().getPath() + "/qihua/log/";
	public static final String  HTTP_LOG_PATH = LOG_PATH + "/httplog.txt";
	public static final String SIP_LOG_PATH = LOG_PATH + "/siplog.txt";

	public static final String DEFAULT_LOG_NAME = "log.txt";
	public static final String RESET_LOG_NAME = "reset_table_log.txt";
	public static final String SEND_MSG_LOG = "send_msg_error.txt";

	/**
	 * Written whether or not CoreApp.ISDEBUG is set; unlike the other writers it records only the
	 * stored company id, not the native one.
	 */
	public static void writeSendMsgErrorLog(String content, String toAcount, String toUserName) {
        String userName = SharedPreferencesUtil.getUserName(CoreApp.INSTANCE);
        String account = QihuaJni.getInstance(CoreApp.INSTANCE).GetUserAccount();
        int compId = SharedPreferencesUtil.getCompanyId(CoreApp.INSTANCE, userName);
        int userId = QihuaJni.getInstance(CoreApp.INSTANCE).GetUserID();
        StringBuilder builder = new StringBuilder();
        // The leading blank line separates this record from earlier ones, because the file is only
        // ever appended to.
        builder.append("\r\n\r\n SEND MSG ERROR ")
                .append("\r\n date: ").append(getFormatDate())
                .append("\r\n userName: ").append(userName)
                .append("\r\n account: ").append(account)
                .append("\r\n save compId: ").append(compId)
                .append("\r\n UserID: ").append(userId)
                .append("\r\n toUserName: ").append(toUserName)
                .append("\r\n toAccount: ").append(toAcount)
                .append("\r\n msg: ").append(content);
        writeToFile(builder.toString(), SEND_MSG_LOG);
    }

	/**
	 * 重置表时，写入日志
	 */
	public static void writeResetMessage(int dialogId, int status, String lastString, String msg_id, String ssid) {
		String userName = SharedPreferencesUtil.getUserName(CoreApp.INSTANCE);
		String account = QihuaJni.getInstance(CoreApp.INSTANCE).GetUserAccount();
		int compId = SharedPreferencesUtil.getCompanyId(CoreApp.INSTANCE, userName);
		int jniCompId = QihuaJni.getInstance(CoreApp.INSTANCE).GetCompID();
		int userId = QihuaJni.getInstance(CoreApp.INSTANCE).GetUserID();
		StringBuilder builder = new StringBuilder();
		builder.append("\r\n\r\n RESET TABLE ")
				.append("\r\n date: ").append(getFormatDate())
				.append("\r\n userName: ").append(userName)
				.append("\r\n account: ").append(account)
				.append("\r\n save compId: ").append(compId)
				.append("\r\n jni compId: ").append(jniCompId)
				.append("\r\n UserID: ").append(userId)
				.append("\r\n dialogid: ").append(dialogId)
				.append("\r\n status: ").append(status)
				.append("\r\n arg1: ").append(lastString)
				.append("\r\n arg2: ").append(msg_id)
				.append("\r\n arg3: ").append(ssid);
		writeToFile(builder.toString(), RESET_LOG_NAME);
	}

	public static void writeLog(String text) {
		// General logging is skipped unless debug mode is on, and setServerIP can switch it on at
		// runtime.
		if (!CoreApp.ISDEBUG) {
			return;
		}
		String userName = SharedPreferencesUtil.getUserName(CoreApp.INSTANCE);
		String account = QihuaJni.getInstance(CoreApp.INSTANCE).GetUserAccount();
		int compId = SharedPreferencesUtil.getCompanyId(CoreApp.INSTANCE, userName);
		int jniCompId = QihuaJni.getInstance(CoreApp.INSTANCE).GetCompID();
		int userId = QihuaJni.getInstance(CoreApp.INSTANCE).GetUserID();
		StringBuilder builder = new StringBuilder();
		builder.append("\r\n\r\nlog: ").append(text)
				.append("\r\n date: ").append(getFormatDate())
				.append("\r\n userName: ").append(userName)
				.append("\r\n account: ").append(account)
				.append("\r\n save compId: ").append(compId)
				.append("\r\n jni compId: ").append(jniCompId)
				.append("\r\n UserID: ").append(userId);
		writeToFile(builder.toString(), DEFAULT_LOG_NAME);
	}


	// 获取当前时间
	private static String getFormatDate() {
		Date curDate = new Date();
		// A new formatter is built on each call, so no formatter instance is shared between
		// calling threads.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(curDate);
	}

	private static void writeToFile(String text, String fileName) {
		File floder = new File(LOG_PATH);
		if (!floder.exists()) {
			// mkdirs also creates missing parent folders; its result is not checked, so a failure
			// shows up as an exception when the writer opens.
			floder.mkdirs();
		}
		BufferedWriter pw = null;
		try {
			File file = new File(LOG_PATH, fileName);
			// The true flag opens the file in append mode, so each call adds to the file rather
			// than replacing it.
			pw = new BufferedWriter(new FileWriter(file, true));
			pw.write(text);
			pw.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileHelper.closeQuietly(pw);
		}
	}

	public static boolean FROM_DEBUG_TOOL = false;

	public static void setServerIP(Intent intent) {
		// Reset first, so an intent without a url clears a flag left by an earlier one.
		FROM_DEBUG_TOOL = false;
		Bundle bundle = intent.getExtras();
		String url = null;
		if (bundle != null) {
			url = bundle.getString("url");
		}
		// A url switches on debug mode for this process and saves the url as the server IP; with
		// no extras, url stays null and only the reset flag changes.
		if (!TextUtils.isEmpty(url)) {
			FROM_DEBUG_TOOL = true;
			CoreApp.ISDEBUG = true;
			SharedPreferencesUtil.putServerIp(CoreApp.INSTANCE, url);
			String input = bundle.getString("gb");
			// When the extra gb equals "gb", SetSeeInfoAll is called once for each value from 1 to
			// 8.
			if ("gb".equals(input)) {
				QihuaJni mQihuaJni = QihuaJni.getInstance(CoreApp.INSTANCE);
				mQihuaJni.SetSeeInfoAll(1);
				mQihuaJni.SetSeeInfoAll(2);
				mQihuaJni.SetSeeInfoAll(3);
				mQihuaJni.SetSeeInfoAll(4);
				mQihuaJni.SetSeeInfoAll(5);
				mQihuaJni.SetSeeInfoAll(6);
				mQihuaJni.SetSeeInfoAll(7);
				mQihuaJni.SetSeeInfoAll(8);

				try {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

}
