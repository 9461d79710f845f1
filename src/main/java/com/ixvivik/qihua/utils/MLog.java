/*
 * Thin wrappers over android.util.Log that prefix every tag with a fixed app label, so the tag
 * "net" is logged as TAG + "net". The format overloads build the message with String.format before
 * logging, and the Throwable overloads pass the stack trace through. DEBUG is public and mutable,
 * but none of these methods read it.
 */
package com.ixvivik.qihua.utils;

import android.util.Log;

/**
 * App调试日志类
 * 使用方法:
 * 1) 代替android.util.Log, 方法使用相似
 * 2) 提供d(String format, Object … args)和e(String format, Object … args)等方法
 */
public class MLog {

	private final static String TAG = "云信通: ";
	
	public static boolean DEBUG = true;

	public static void d(String tag, String msg) {
		Log.d(TAG+tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(TAG + tag, msg, tr);
	}
	
	
	public static void d(String tag, String format, Object... args) {
		// String.format throws IllegalFormatException when the format and args do not match, so
		// the call fails instead of logging.
		String msg = String.format(format, args);
		Log.d(TAG + tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(TAG+tag, msg);
	}

	public static void e(String tag, String format, Object... args) {
		String msg = String.format(format, args);
		Log.e(TAG+tag, msg);
	}

	public static void e(String tag, String msg, Throwable throwable) {
		Log.e(TAG+tag, msg, throwable);
	}

	public static void i(String tag, String msg) {
		Log.i(TAG+tag, msg);
	}

	public static void i(String tag, String format, Object... args) {
		String msg = String.format(format, args);
		Log.i(TAG+tag, msg);
	}

	public static void i(String tag, String msg, Throwable tr) {
		Log.i(TAG + tag, msg, tr);
	}
	
	public static void w(String tag, String msg) {
		Log.w(TAG + tag, msg);
	}

	public static void w(String tag, String format, Object... args) {
		String msg = String.format(format, args);
		Log.w(TAG+tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(TAG+tag, msg, tr);
	}

	

	public static void v(String tag, String msg) {
		Log.v(TAG + tag, msg);
	}

	public static void v(String tag, String format, Object... args) {
		String msg = String.format(format, args);
		Log.v(TAG+tag, msg);
	}

	public static void v(String tag, String msg, Throwable tr) {
		Log.v(TAG+tag, msg, tr);
	}

}
