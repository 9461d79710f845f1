/* Stand-in for the Baidu Map SDK's PoiSearch (a place search server; the SDK is not served by any registry): only the
   members this app calls. It answers from the built-in place list (PlaceBook) on the main thread, like a server reply. */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceBook;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    /** 设置结果监听者；destroy() 之后重新设置监听者即可再次使用。 */
    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
        this.destroyed = false;
    }

    /** 周边检索：半径内、名称或地址含关键字的地点，按要求由近到远排序后分页返回。 */
    public boolean searchNearby(PoiNearbySearchOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        List<PlaceBook.Place> found = PlaceBook.near(option.location, option.radius, option.keyword);
        // near() 已按距离排好；未要求排序时也保持这个顺序
        deliver(PlaceBook.page(found, option.pageNum, option.pageCapacity));
        return true;
    }

    /** 城市内检索：该城市里名称或地址含关键字的地点，分页返回。 */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option == null || option.keyword == null || option.keyword.trim().length() == 0) {
            return false;
        }
        List<PlaceBook.Place> found = PlaceBook.inCity(option.city, option.keyword);
        deliver(PlaceBook.page(found, option.pageNum, option.pageCapacity));
        return true;
    }

    private void deliver(List<PlaceBook.Place> places) {
        final List<PoiInfo> pois = new ArrayList<>();
        for (PlaceBook.Place p : places) {
            pois.add(p.toPoiInfo());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnGetPoiSearchResultListener l = listener;
                if (!destroyed && l != null) {
                    l.onGetPoiResult(new PoiResult(pois));
                }
            }
        });
    }

    /** 释放：丢掉监听者和还没送达的结果。 */
    public void destroy() {
        destroyed = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
