/* Stand-in for the Baidu Map SDK's PoiResult (the SDK is not served by any registry): only the members this app calls. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/** 一页检索结果；没有结果时 getAllPoi() 为 null，error 为 RESULT_NOT_FOUND。 */
public class PoiResult extends SearchResult {

    private final List<PoiInfo> pois;

    PoiResult(List<PoiInfo> pois) {
        this.pois = (pois == null || pois.isEmpty()) ? null : pois;
        this.error = this.pois == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
    }

    public List<PoiInfo> getAllPoi() {
        return pois;
    }
}
