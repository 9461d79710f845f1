/* Stand-in for the Baidu Map SDK's GeoCoder (a geocoding server; the SDK is not served by any registry): only the
   members this app calls. Reverse geocoding answers from the built-in place list (PlaceBook) on the main thread. */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceBook;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {

    /** 附近地点的范围（米）。 */
    private static final int NEARBY_RADIUS = 1000;
    private static final int MAX_POIS = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * 坐标 → 最近内置地点的街道；附近地点为 1000 米内的地点（最多 10 个，由近到远），
     * 一个都没有时只给最近的那个。
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        PlaceBook.Place nearest = PlaceBook.nearest(option.location);
        List<PlaceBook.Place> around = PlaceBook.near(option.location, NEARBY_RADIUS, null);
        if (around.isEmpty() && nearest != null) {
            around.add(nearest);
        }
        final List<PoiInfo> pois = new ArrayList<>();
        for (int i = 0; i < around.size() && i < MAX_POIS; i++) {
            pois.add(around.get(i).toPoiInfo());
        }
        final ReverseGeoCodeResult.AddressComponent detail;
        if (nearest != null) {
            detail = new ReverseGeoCodeResult.AddressComponent();
            // Only the street is filled in here, while the SDK's reverse geocoding result also
            // gives the province, city, district and street number.
            detail.street = nearest.street;
        } else {
            detail = null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener l = listener;
                if (!destroyed && l != null) {
                    l.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(pois, detail));
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
