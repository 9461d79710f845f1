/* Stand-in for the Baidu Map SDK's BaiduMap (the map controller of a MapView; the SDK is not served by any registry):
   only the members this app calls. It keeps the map status (centre, zoom) and the "my location" point, tells the
   listeners about status changes, and has its MapView redraw. */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceBook;

public class BaiduMap {

    /** 地图状态变化监听。 */
    public interface OnMapStatusChangeListener {

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    /** 地图触摸监听。 */
    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    /** 变化原因：用户手势 / 程序调用。 */
    private static final int REASON_GESTURE = 1;
    private static final int REASON_API_ANIMATION = 2;

    private static final float DEFAULT_ZOOM = 12f;
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 21f;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();

    private MapStatus status = new MapStatus(PlaceBook.defaultPlace().location, DEFAULT_ZOOM);
    private MyLocationData myLocationData;
    private boolean myLocationEnabled;
    private OnMapStatusChangeListener statusListener;
    private OnMapTouchListener touchListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.statusListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        this.touchListener = listener;
    }

    /** 是否显示定位图层（"我的位置"）。 */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        mapView.refresh();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        mapView.refresh();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    /**
     * 移到新的状态：先报告开始，随后（下一轮主线程消息）换上新状态，报告变化和结束。
     */
    public void animateMapStatus(MapStatusUpdate update) {
        if (update == null || update.status == null) {
            return;
        }
        final MapStatus next = merge(update.status);
        OnMapStatusChangeListener l = statusListener;
        if (l != null) {
            l.onMapStatusChangeStart(status, REASON_API_ANIMATION);
        }
        // The new status lands in one step on the next main-thread message, with no in-between
        // frames, unlike the Baidu SDK, which animates the map towards the target.
        handler.post(new Runnable() {
            @Override
            public void run() {
                status = next;
                mapView.refresh();
                OnMapStatusChangeListener l = statusListener;
                if (l != null) {
                    l.onMapStatusChange(status);
                    l.onMapStatusChangeFinish(status);
                }
            }
        });
    }

    private MapStatus merge(MapStatus s) {
        LatLng target = s.target != null ? s.target : status.target;
        float zoom = Float.isNaN(s.zoom) ? status.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, s.zoom));
        return new MapStatus(target, zoom);
    }

    // ---- 供 MapView 使用 ----

    boolean isMyLocationShown() {
        return myLocationEnabled && myLocationData != null;
    }

    MyLocationData myLocation() {
        return myLocationData;
    }

    void dispatchTouch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }

    void gestureStart() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(status);
            statusListener.onMapStatusChangeStart(status, REASON_GESTURE);
        }
    }

    /** 手指拖动 dx、dy 像素：中心点向相反方向移动。 */
    void gesturePan(float dxPx, float dyPx) {
        double mpp = metersPerPixel(status.target.latitude, status.zoom);
        double dNorth = dyPx * mpp;          // 向下拖 → 中心向北
        double dEast = -dxPx * mpp;          // 向右拖 → 中心向西
        double lat = status.target.latitude + dNorth / 111320.0;
        double lng = status.target.longitude + dEast / (111320.0 * Math.cos(Math.toRadians(status.target.latitude)));
        lat = Math.max(-85, Math.min(85, lat));
        if (lng > 180) lng -= 360;
        if (lng < -180) lng += 360;
        status = new MapStatus(new LatLng(lat, lng), status.zoom);
        mapView.refresh();
        if (statusListener != null) {
            statusListener.onMapStatusChange(status);
        }
    }

    void gestureFinish() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    void release() {
        statusListener = null;
        touchListener = null;
        handler.removeCallbacksAndMessages(null);
    }

    /** 该纬度、缩放级别下一个像素代表的米数（墨卡托投影，256 像素的瓦片）。 */
    static double metersPerPixel(double latitude, float zoom) {
        return 156543.03392 * Math.cos(Math.toRadians(latitude)) / Math.pow(2, zoom);
    }
}
