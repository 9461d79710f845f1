/* Stand-in for the Baidu Map SDK's PoiSortType (the SDK is not served by any registry): only the members this app calls. */
package com.baidu.mapapi.search.poi;

public enum PoiSortType {
    /** 由近到远 */
    distance_from_near_to_far
}
