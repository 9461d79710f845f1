/* Stand-in for the Baidu Location SDK's LocationClientOption (the SDK is not served by any registry): only the members this app calls. */
package com.baidu.location;

/** 定位参数。 */
public class LocationClientOption {

    public enum LocationMode {
        /** 高精度（GPS 加网络） */
        Hight_Accuracy
    }

    boolean openGps;
    String coorType = "gcj02";
    int scanSpan;
    LocationMode locationMode;
    boolean needPoiList;
    boolean needDescribe;
    boolean needAddress;

    public LocationClientOption() {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** 连续定位的间隔（毫秒）；小于 1000 只定位一次。 */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    public void setIsNeedLocationPoiList(boolean need) {
        this.needPoiList = need;
    }

    public void setIsNeedLocationDescribe(boolean need) {
        this.needDescribe = need;
    }

    /** 是否需要地址（城市、街道）。 */
    public void setIsNeedAddress(boolean need) {
        this.needAddress = need;
    }
}
