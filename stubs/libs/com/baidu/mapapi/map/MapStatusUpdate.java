/* Stand-in for the Baidu Map SDK's MapStatusUpdate (the SDK is not served by any registry): only the members this app calls. */
package com.baidu.mapapi.map;

/** 一次地图状态变更（由 MapStatusUpdateFactory 生成）。 */
public final class MapStatusUpdate {

    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
