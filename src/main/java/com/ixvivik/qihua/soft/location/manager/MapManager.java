/*
 * Keeps a single shared controller for one Baidu MapView and the location client that feeds it.
 * setMapView wires everything: it registers itself as the map's status listener, turns on the
 * my-location layer, starts location requests every 1000 ms, sets gestures and hides a logo child.
 * Each fix goes first to an optional external BDLocationListener, then onto the map, and the first
 * fix taken while connected animates the camera to zoom 18 and starts a nearby POI search through
 * PoiSearchManager. Map status events are passed on to one optional external listener. The host
 * must forward onPause, onResume and onDestroy; onDestroy stops location and drops the map so
 * later fixes are ignored.
 */
package com.ixvivik.qihua.soft.location.manager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.ixvivik.qihua.utils.ConUtil;

/**
 * 地图管理类
 */
public class MapManager implements BaiduMap.OnMapStatusChangeListener {

    /**
     * Rebuilt on every fix and pushed to the map as the my-location marker data.
     */
    private MyLocationData locData;

    /**
     * Null until setMapView runs and again after onDestroy; several methods dereference it without
     * a check.
     */
    private BaiduMap mBaiduMap;
    private MapView mMapView;

    private UiSettings mUiSetting;

    private MyLocationListenner locationListenner = new MyLocationListenner();
    /**
     * Created lazily in initLoactionClient and set to null in onDestroy, so the next setMapView
     * builds a new client.
     */
    private LocationClient mLocClient;

    private static MapManager instance;
    /**
     * Static and overwritten on every getInstance call, so the most recent caller's context is
     * used to build MapViews and LocationClients and for the connectivity check.
     */
    private static Context mContext;
    private boolean isFirstLoc = true;// 是否首次定位

    /**
     * External receiver of raw fixes; it is called before the map's location data is updated.
     */
    private BDLocationListener mLocationListener;

    private BaiduMap.OnMapStatusChangeListener mapStatusChangeListener;

    /**
     * Creates the manager on the first call only, but replaces the shared context on every call.
     */
    public static MapManager getInstance(Context context){
        if(instance == null){
            instance = new MapManager();
        }
        mContext = context;
        return instance;
    }

    /**
     * A null argument gets a new MapView with default options, which this code does not add to any
     * layout. The map must exist before the location client starts, because the first fix already
     * writes to mBaiduMap.
     */
    public void setMapView(MapView mapView){
        if(mapView == null){
            mapView = new MapView(mContext, new BaiduMapOptions());
        }
        this.mMapView = mapView;
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMapStatusChangeListener(this);// 设置状态监听

        mBaiduMap.setMyLocationEnabled(true);
        //定位初始化
        initLoactionClient();

        initBaiduMapUISettings();
        RemoveMapLogo();
    }

    public BaiduMap getBaiduMap() {
        if (mBaiduMap == null){
            if (mMapView != null) {
                mBaiduMap = mMapView.getMap();
            }
        }
        return mBaiduMap;
    }

    /**
     * 设置是否显示定位图层
     * @param enabled
     */
    public void setMyLocationEnabled(boolean enabled) {
        mBaiduMap.setMyLocationEnabled(enabled);
    }

    /**
     * Re-arms the first-fix handling, so the next fix recenters the map and runs the nearby search
     * again.
     */
    public void initFirstLoc(){
        isFirstLoc = true;
    }


    /**
     * 删除地图LOGO
     */
    public void RemoveMapLogo(){
        if(mMapView == null){
            return;
        }
        View child = mMapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)){
            child.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化百度地图手势控制类
     */
    public void initBaiduMapUISettings() {
        if (mBaiduMap == null){
            return;
        }
        mUiSetting = mBaiduMap.getUiSettings();
        mUiSetting.setRotateGesturesEnabled(false);// 方向手势，默认启动
        mUiSetting.setAllGesturesEnabled(true);// 所有手势，默认启用,改方法更全面，如setCompassEnabled无效时跟这个有关系
        mUiSetting.setCompassEnabled(true);// 使用指南针功能
        mUiSetting.setOverlookingGesturesEnabled(false);// 俯视
        mUiSetting.setScrollGesturesEnabled(true);// 滑动手势，默认启用
        mUiSetting.setZoomGesturesEnabled(true);// 缩放手势，默认启用
    }

    public void initLoactionClient(){
        // An existing client is reused, and the listener is registered and the client started
        // again on it.
        if (mLocClient == null){
            mLocClient = new LocationClient(mContext); // 声明LocationClient类
        }
        mLocClient.registerLocationListener(locationListenner);
        mLocClient.setLocOption(ConfigLocationClientOption());
        mLocClient.start();// 调用此方法开始定位
    }

    /**
     * bd09ll matches the coordinate type drawn by the Baidu map. The street passed as the search
     * keyword comes from the address requested here; when it is null or empty, searchNearbyProcess
     * sends no request.
     */
    public LocationClientOption ConfigLocationClientOption(){
        LocationClientOption myLocationOption = new LocationClientOption();
        myLocationOption.setOpenGps(true);
        myLocationOption.setCoorType("bd09ll");
        myLocationOption.setScanSpan(1000);//设置发起定位请求的间隔时间为1000ms
        myLocationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        myLocationOption.setIsNeedLocationPoiList(true); // 是否需要周边POI信息
        myLocationOption.setIsNeedLocationDescribe(true);// 是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        myLocationOption.setIsNeedAddress(true);// 反地理编码，默认不需要

        return myLocationOption;
    }


    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // map view 销毁后不在处理新接收的位置
            if (bdLocation == null || mMapView == null){
                return;
            }
            if (mLocationListener != null){
                mLocationListener.onReceiveLocation(bdLocation);
            }

            // 构造定位数据
            locData = new MyLocationData.Builder().accuracy(bdLocation.getRadius())
                    // // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(0).latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            // 设置定位数据
            mBaiduMap.setMyLocationData(locData);

            /**
             * 首次定位要定位到当前位置点
             */
            if (isFirstLoc){
                // With no connection, isFirstLoc stays true, so the next fix about 1000 ms later
                // retries the recenter and search.
                if (ConUtil.isConn(mContext)) {
                    isFirstLoc = false;
                    LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());

                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(ll).zoom(18.0f);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                //发送网络Poi搜索
                if (String.valueOf(bdLocation.getLatitude()) != null && String.valueOf(bdLocation.getLongitude()) != null){
                    // Searches page 0 within 500 m of the fix, using the street name as the
                    // keyword.
                    PoiSearchManager.getInstance().searchNearbyProcess(bdLocation.getStreet(), bdLocation.getLongitude(), bdLocation.getLatitude(), 0);
                }
                }
            }
        }

    }

    /**
     * 设置位置信息的监听器
     * @param locationListener
     */
    public void setBdLocationListenner(BDLocationListener locationListener) {
        this.mLocationListener = locationListener;
    }

    /**
     * 监听地图的状态
     * @param onMapStatusChangeListener
     */
    public void setOnMapStatusChangeListener(BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener) {
        // Null is ignored, so a listener, once set, cannot be cleared through this method.
        if (onMapStatusChangeListener != null){
            this.mapStatusChangeListener = onMapStatusChangeListener;
        }
    }

    /***
     * 地图状态监听
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        if(mapStatusChangeListener != null){
            mapStatusChangeListener.onMapStatusChangeStart(mapStatus);
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
        if (mapStatusChangeListener != null){
            mapStatusChangeListener.onMapStatusChangeStart(mapStatus, i);
        }
    }

    /***
     * 地图状态监听
     */
    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
        if (mapStatusChangeListener != null){
            mapStatusChangeListener.onMapStatusChange(mapStatus);
        }
    }

    /***
     * 地图状态已经监听完毕，进行地图相关处理
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        if (mapStatusChangeListener != null){
            mapStatusChangeListener.onMapStatusChangeFinish(mapStatus);
        }
    }

    /**
     * 手动管理MapView的生命周期
     */
    public void onPause() {
        // The host activity must call this and onResume from its own lifecycle; before setMapView
        // or after onDestroy they do nothing.
        if (mMapView != null){
            mMapView.onPause();
        }
    }

    /**
     * 手动管理MapView的生命周期
     */
    public void onResume() {
        if (mMapView != null){
            mMapView.onResume();
        }
    }

    /**
     * 手动管理mMapView的生命周期，释放定位和地图资源
     */
    public void onDestroy(){
        // Resetting the flag makes the first fix after the next setMapView recenter the map again.
        // The location client is stopped before the map is released, and mMapView ends up null, so
        // any late fix is ignored by onReceiveLocation.
        isFirstLoc = true;
        if (mLocClient != null){
            mLocClient.stop();
            mLocClient = null;
        }
        if (mBaiduMap != null){
            mBaiduMap.setMyLocationEnabled(false);
            mBaiduMap = null;
        }
        if (mMapView != null){
            mMapView.onDestroy();
            mMapView = null;
        }
        if (mContext != null){
            // The static field is left holding the application context rather than the last
            // caller's context.
            mContext = mContext.getApplicationContext();
        }
    }
}
