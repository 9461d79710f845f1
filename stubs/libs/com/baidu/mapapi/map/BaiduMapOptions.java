/* Stand-in for the Baidu Map SDK's BaiduMapOptions (the SDK is not served by any registry): only the members this app calls. */
package com.baidu.mapapi.map;

/** 创建 MapView 时的选项；本应用只用默认值。 */
public class BaiduMapOptions {

    public BaiduMapOptions() {
    }
}
