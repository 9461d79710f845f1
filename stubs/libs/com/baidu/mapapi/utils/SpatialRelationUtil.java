/* Stand-in for the Baidu Map SDK's SpatialRelationUtil (the SDK is not served by any registry): only the members this app calls. */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class SpatialRelationUtil {

    /**
     * 点是否在圆内（含圆周）：圆心 center，半径 radius 米。
     */
    public static boolean isCircleContainsPoint(LatLng center, int radius, LatLng point) {
        if (center == null || point == null || radius < 0) {
            return false;
        }
        return DistanceUtil.getDistance(center, point) <= radius;
    }
}
