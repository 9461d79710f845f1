/* Stand-in for the Baidu Map SDK's MapStatusUpdateFactory (the SDK is not served by any registry): only the members this app calls. */
package com.baidu.mapapi.map;

public final class MapStatusUpdateFactory {

    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
