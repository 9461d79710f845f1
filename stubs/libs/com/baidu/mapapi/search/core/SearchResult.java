/* Stand-in for the Baidu Map SDK's SearchResult (base of search answers; the SDK is not served by any registry): only the members this app calls. */
package com.baidu.mapapi.search.core;

public class SearchResult {

    /** 检索结果状态。 */
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
