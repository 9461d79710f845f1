/* Stand-in for the Baidu Location SDK's BDLocation (a location fix; the SDK is not served by any registry): only the members this app calls. */
package com.baidu.location;

/** 一次定位结果。 */
public class BDLocation {

    private double latitude;
    private double longitude;
    private float radius;
    private String city;
    private String street;

    BDLocation(double latitude, double longitude, float radius, String city, String street) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.city = city;
        this.street = street;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** 定位精度（米）。 */
    public float getRadius() {
        return radius;
    }

    /** 城市；没有要求地址（setIsNeedAddress(false)）时为 null。 */
    public String getCity() {
        return city;
    }

    /** 街道；没有要求地址时为 null。 */
    public String getStreet() {
        return street;
    }
}
