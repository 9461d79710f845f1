/* Stand-in for the Baidu Map SDK's PoiDetailResult (the SDK is not served by any registry): the app only names the type in a listener it implements. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
