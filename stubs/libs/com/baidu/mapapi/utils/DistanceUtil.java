/* Stand-in for the Baidu Map SDK's distance helper (the SDK is not served by any registry). The app does not call it
   directly; the other stand-ins (SpatialRelationUtil, PoiSearch, GeoCoder, MapView) measure distances with it. */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * 两点间的球面距离（haversine 公式），单位米。
 */
public class DistanceUtil {

    private static final double EARTH_RADIUS = 6371008.8; // 平均地球半径，米

    public static double getDistance(LatLng p1, LatLng p2) {
        if (p1 == null || p2 == null) {
            return -1;
        }
        double lat1 = Math.toRadians(p1.latitude);
        double lat2 = Math.toRadians(p2.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(p2.longitude - p1.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}
