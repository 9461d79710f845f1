/*
 * Wraps Wi-Fi scanning around WifiManager. The constructor registers a receiver for scan-results
 * broadcasts on the given context. startScan asks the system to scan, and each results broadcast
 * passes the manager's current list to the listener, if one is set. onDestroy unregisters the
 * receiver and must be called once per instance before the context goes away.
 */
package com.ixvivik.qihua.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

public class WiFiUtils {
    private WifiManager mWifiMangaer;
    private Context mContext;
    private wifiRequestListenner wifiRequestListenner;

    /**
     * Registration happens here, so every instance needs a matching onDestroy.
     */
    public WiFiUtils(Context context){
        this.mContext = context;
        initWiFiManager();
    }

    private void initWiFiManager(){
        mWifiMangaer = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        register();
    }

    private void register(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mContext.registerReceiver(mBroadcastReceiver, filter);
    }

    public void startScan(){
        mWifiMangaer.startScan();
    }

    public void onDestroy(){
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so a
        // second call fails.
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    public interface  wifiRequestListenner{
        void onWifiResult(List<ScanResult> list) ;
    }

    public void setWifiRequestListenner(WiFiUtils.wifiRequestListenner listenner){
        this.wifiRequestListenner = listenner;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)){
                List<ScanResult> list = mWifiMangaer.getScanResults() ;
                // Results that arrive before a listener is set are dropped, not queued.
                if (wifiRequestListenner != null) {
                    wifiRequestListenner.onWifiResult(list);
                }
            }
        }
    };
}
