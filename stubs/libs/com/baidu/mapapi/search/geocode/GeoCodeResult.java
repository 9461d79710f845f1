/* Stand-in for the Baidu Map SDK's GeoCodeResult (the SDK is not served by any registry): the app only names the type in a listener it implements. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
