/* Stand-in for the Baidu Map SDK's PoiInfo (one place of a search answer; the SDK is not served by any registry): only the members this app calls. */
package com.baidu.mapapi.search.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

/**
 * 一个地点：名称、地址、坐标。可作为 Parcelable 放进 Intent 返回给调用者。
 */
public class PoiInfo implements Parcelable {

    public String name;
    public String address;
    public LatLng location;

    public PoiInfo() {
    }

    protected PoiInfo(Parcel in) {
        name = in.readString();
        address = in.readString();
        location = in.readParcelable(LatLng.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only name, address and location go through the parcel; the SDK's PoiInfo also carries
        // more place details, such as uid, city and phone number.
        dest.writeString(name);
        dest.writeString(address);
        dest.writeParcelable(location, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PoiInfo> CREATOR = new Creator<PoiInfo>() {
        @Override
        public PoiInfo createFromParcel(Parcel in) {
            return new PoiInfo(in);
        }

        @Override
        public PoiInfo[] newArray(int size) {
            return new PoiInfo[size];
        }
    };

    /** 名称、地址、坐标都相同即同一地点（列表 contains 判断用）。 */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PoiInfo)) return false;
        PoiInfo other = (PoiInfo) o;
        return same(name, other.name) && same(address, other.address) && same(location, other.location);
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        int h = name == null ? 0 : name.hashCode();
        h = h * 31 + (address == null ? 0 : address.hashCode());
        return h * 31 + (location == null ? 0 : location.hashCode());
    }

    @Override
    public String toString() {
        return name + " (" + address + ")";
    }
}
