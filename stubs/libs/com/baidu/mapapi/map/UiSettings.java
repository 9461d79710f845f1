/* Stand-in for the Baidu Map SDK's UiSettings (the SDK is not served by any registry): only the members this app calls. */
package com.baidu.mapapi.map;

/** 地图手势开关；MapView 的拖动平移看 scroll 开关。 */
public class UiSettings {

    boolean rotateGestures = true;
    boolean scrollGestures = true;
    boolean zoomGestures = true;
    boolean overlookingGestures = true;
    boolean compass = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    /** 一次设置全部手势开关。 */
    public void setAllGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
        scrollGestures = enabled;
        zoomGestures = enabled;
        overlookingGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }
}
