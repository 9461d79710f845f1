/*
 * Stateless helpers that callers use directly. They cover connectivity checks, toasts that may be
 * requested from any thread, soft-keyboard control, URL query parsing, a Chinese-character test
 * and emptying the external cache. isShowDialog chains isConn and showToast into a check run
 * before calling.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 常用小工具：网络判断、提示、软键盘、URL 参数等。
 */
public class ConUtil {

    /**
     * Matches one character in U+4E00 to U+9FA5, part of the CJK Unified Ideographs block, so
     * characters outside that range are not detected.
     */
    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

    /**
     * 当前是否有可用的网络连接。
     */
    @SuppressWarnings("deprecation")
    public static boolean isConn(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // Reading the active network needs the network-state permission. Without it the
        // SecurityException is reported as no network.
        try {
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that exists but is still connecting counts as not connected.
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * 短提示。可以在任何线程调用，非主线程时转到主线程显示。
     */
    public static void showToast(Context context, String msg) {
        toast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 长提示。
     */
    public static void showLongToast(Context context, String msg) {
        toast(context, msg, Toast.LENGTH_LONG);
    }

    static void toast(final Context context, final String msg, final int duration) {
        if (context == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, duration).show();
        } else {
            // A new main-looper Handler posts the toast, so the context given must still be usable
            // when the post runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, duration).show();
                }
            });
        }
    }

    /**
     * 收起软键盘。
     */
    public static void hideKeyBoard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 让 view 取得焦点并弹出软键盘。
     */
    public static void showKeyBoard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // The focusable flags are set first, because requestFocus does nothing for a view that
        // cannot take focus.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 发起网络通话前的检查：没有网络时提示并返回 false；对方没有手机号时提示并返回 false；
     * 其余情况返回 true，由调用方继续。
     */
    public static boolean isShowDialog(Context context, String mobile) {
        if (!isConn(context)) {
            showToast(context, "连接服务器失败，请检查网络");
            return false;
        }
        if (TextUtils.isEmpty(mobile)) {
            showToast(context, "对方没有可用的号码");
            return false;
        }
        return true;
    }

    /**
     * 取出 URL 查询串中的参数，如 "http://h/p.do?noticeid=42&amp;type=2" 得到 {noticeid=42, type=2}。
     * 没有 "?" 时把整个串当作查询串；值按 UTF-8 解码；没有 "=" 的项值为空串；同名参数取最后一个。
     * 从不返回 null。
     */
    public static Map<String, String> getUrlParams(String url) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (TextUtils.isEmpty(url)) {
            return map;
        }
        String query = url;
        // Trace for "a.do?x=1&y&x=a%20b#top": the query starts after '?' and is cut at '#'. The
        // pairs give x=1, then y with an empty value, then x replaced by "a b". LinkedHashMap
        // keeps the order in which each key was first inserted.
        int q = url.indexOf('?');
        if (q >= 0) {
            query = url.substring(q + 1);
        }
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            // Empty pairs from "&&" or a trailing '&' are skipped.
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            // Splits at the first '=' only, so "k=a=b" gives the value "a=b".
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            map.put(decode(key), decode(value));
        }
        return map;
    }

    /**
     * URLDecoder also turns '+' into a space, so "a+b" decodes to "a b".
     */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        } catch (IllegalArgumentException e) {
            // 不合法的 % 编码原样返回
            return s;
        }
    }

    /**
     * 是否含有汉字。
     */
    public static boolean isContainsChinese(String str) {
        return str != null && CHINESE.matcher(str).find();
    }

    /**
     * 清空应用的外部缓存目录（只删目录里的内容，目录本身保留）。
     */
    public static void cleanExternalCache(Context context) {
        if (context == null) {
            return;
        }
        // getExternalCacheDir returns null when external storage is unavailable, and then nothing
        // is deleted.
        File dir = context.getExternalCacheDir();
        if (dir != null && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    FileHelper.deleteFileDirectory(f);
                }
            }
        }
    }
}
