/* Stand-in for the Baidu Map SDK's OnGetPoiSearchResultListener (the SDK is not served by any registry): only the members this app implements. */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);

    void onGetPoiIndoorResult(PoiIndoorResult result);
}
