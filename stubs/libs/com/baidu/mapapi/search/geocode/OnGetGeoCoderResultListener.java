/* Stand-in for the Baidu Map SDK's OnGetGeoCoderResultListener (the SDK is not served by any registry): only the members this app implements. */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
