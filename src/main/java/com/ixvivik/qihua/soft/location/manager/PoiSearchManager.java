/*
 * Wraps one Baidu PoiSearch instance as a singleton that sends nearby and in-city POI searches;
 * results come back asynchronously to the listener set with setOnGetPoiSearchResultListener.
 * Nearby searches look within 500 m of a point, nearest first, 50 results per page, and MapManager
 * triggers one with the street name on the first location fix. onDestroy destroys the PoiSearch
 * and drops the singleton so the next getInstance starts over.
 */
package com.ixvivik.qihua.soft.location.manager;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;

/**
 * Poi（商家信息）搜索工具类
 */
public class PoiSearchManager {

    // Poi搜索
    private PoiSearch mPoiSearch = null;

    private static PoiSearchManager instance;

    private PoiSearchManager(){
        // The field is always null at this point, so each new manager creates its own PoiSearch.
        if(mPoiSearch == null){
            mPoiSearch = PoiSearch.newInstance();
        }
    }

    public static PoiSearchManager getInstance() {
        if(instance == null){
            instance = new PoiSearchManager();
        }
        return instance;
    }

    /**
     * A null listener is ignored. The listener is stored on the PoiSearch, so after onDestroy the
     * new instance from getInstance needs it set again.
     */
    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener poiSearchResultListener){
        //设置poi检索监听者；
        if (poiSearchResultListener != null){
            mPoiSearch.setOnGetPoiSearchResultListener(poiSearchResultListener);
        }
    }
    /**
     * 发起网络POI附近检索
     * @param key
     * @param longitude
     * @param latitude
     * @param pageIndex
     */
    public void searchNearbyProcess(String key, double longitude, double latitude, int pageIndex){

        if(key == null || key.equals("") || String.valueOf(longitude) == null || String.valueOf(latitude) == null){
            return;
        }
        LatLng Nearbylocation;
        Nearbylocation = new LatLng(latitude, longitude);

        PoiNearbySearchOption poiNearbySearchOption = new PoiNearbySearchOption()
                .keyword(key)
                .sortType(PoiSortType.distance_from_near_to_far)
                .location(Nearbylocation)
                .radius(500)
                .pageCapacity(50)
                .pageNum(pageIndex);


        mPoiSearch.searchNearby(poiNearbySearchOption);
    }

    /**
     * 在某个城市范围内检索
     * @param cityName
     * @param key
     * @param pageIndex
     */
    public void searchInCityRange(String cityName, String key, int pageIndex){
        PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption()
                .city(cityName)
                .keyword(key)
                .pageCapacity(50)
                .pageNum(pageIndex);
        mPoiSearch.searchInCity(poiCitySearchOption);
    }


    /**
     * 不用时，释放poi搜索实例
     */
    public void onDestroy(){
        // Destroys the PoiSearch and drops the singleton, so the next getInstance builds a fresh
        // PoiSearch instead of handing out the destroyed one.
        if (mPoiSearch != null){
            mPoiSearch.destroy();
        }
        instance = null;
    }
}
