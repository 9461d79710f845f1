package com.ixvivik.qihua.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixvivik.qihua.base.CoreApp;

/**
 * 当前网络类型
 */
public class NetWorkUtil {

    public static final String TYPE_WIFI = "WiFi";
    public static final String TYPE_4G = "4G";
    public static final String TYPE_3G = "3G";
    public static final String TYPE_2G = "2G";
    public static final String TYPE_UNKNOWN = "未知";
    public static final String TYPE_NONE = "无网络";

    private final Context context;

    public NetWorkUtil() {
        this.context = CoreApp.INSTANCE;
    }

    /**
     * 返回 "WiFi"、"4G"、"3G"、"2G"；连着网但类型认不出时返回 "未知"，没有网络时返回 "无网络"。
     * 5G 等比 4G 新的移动网络按 "4G" 算。
     */
    @SuppressWarnings("deprecation")
    public String getCurrentNetworkType() {
        if (context == null) {
            return TYPE_UNKNOWN;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        try {
            info = cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return TYPE_UNKNOWN;
        }
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        int type = info.getType();
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return TYPE_WIFI;
        }
        if (type != ConnectivityManager.TYPE_MOBILE) {
            return TYPE_UNKNOWN;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return TYPE_4G;
            default:
                String name = info.getSubtypeName();
                if (name != null) {
                    String n = name.toUpperCase();
                    // 国内三种 3G 制式
                    if (n.contains("TD-SCDMA") || n.contains("WCDMA") || n.contains("CDMA2000")) {
                        return TYPE_3G;
                    }
                }
                return TYPE_UNKNOWN;
        }
    }
}
