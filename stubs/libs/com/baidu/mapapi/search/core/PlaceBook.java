/* Part of the Baidu Map SDK stand-in (the SDK and its place server are not served by any registry): the small
   built-in place list that PoiSearch, GeoCoder and LocationClient answer from. Not a member the app calls. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 内置地点表（代替地图服务器的地点库）。坐标为 bd09ll 近似值。
 */
public final class PlaceBook {

    /** 一个内置地点。 */
    public static final class Place {
        public final String name;
        public final String address;
        public final String city;
        public final String street;
        public final LatLng location;

        Place(String name, String address, String city, String street, double lat, double lng) {
            this.name = name;
            this.address = address;
            this.city = city;
            this.street = street;
            this.location = new LatLng(lat, lng);
        }

        public PoiInfo toPoiInfo() {
            PoiInfo info = new PoiInfo();
            info.name = name;
            info.address = address;
            info.location = location;
            return info;
        }
    }

    /**
     * Place searches and address lookups in this stub answer only from this fixed in-memory list,
     * unlike the real SDK, which queries Baidu's servers, so only places listed here can ever be
     * found.
     */
    private static final List<Place> PLACES = new ArrayList<>();

    static {
        add("天安门", "北京市东城区东长安街", "北京市", "东长安街", 39.915119, 116.403963);
        add("天安门东地铁站", "北京市东城区东长安街", "北京市", "东长安街", 39.914010, 116.408020);
        add("劳动人民文化宫", "北京市东城区东长安街天安门东侧", "北京市", "东长安街", 39.915300, 116.407500);
        add("中国国家博物馆", "北京市东城区东长安街16号", "北京市", "东长安街", 39.911020, 116.410300);
        add("东方广场", "北京市东城区东长安街1号", "北京市", "东长安街", 39.914000, 116.414800);
        add("北京饭店", "北京市东城区东长安街33号", "北京市", "东长安街", 39.914500, 116.417000);
        add("天安门广场", "北京市东城区东长安街天安门广场", "北京市", "东长安街", 39.909187, 116.404000);
        add("中山公园", "北京市东城区中华路4号", "北京市", "中华路", 39.915200, 116.399000);
        add("南池子大街", "北京市东城区南池子大街", "北京市", "南池子大街", 39.917000, 116.409000);
        add("故宫博物院", "北京市东城区景山前街4号", "北京市", "景山前街", 39.922800, 116.403700);
        add("人民大会堂", "北京市西城区西长安街", "北京市", "西长安街", 39.910500, 116.397600);
        add("国家大剧院", "北京市西城区西长安街2号", "北京市", "西长安街", 39.909700, 116.395200);
        add("王府井步行街", "北京市东城区王府井大街", "北京市", "王府井大街", 39.916800, 116.417100);
        add("前门大街", "北京市东城区前门大街", "北京市", "前门大街", 39.900500, 116.404500);
        add("北京站", "北京市东城区毛家湾胡同甲13号", "北京市", "毛家湾胡同", 39.910000, 116.433400);
        add("外滩", "上海市黄浦区中山东一路", "上海市", "中山东一路", 31.245500, 121.497000);
        add("南京东路步行街", "上海市黄浦区南京东路", "上海市", "南京东路", 31.241300, 121.484500);
        add("人民广场", "上海市黄浦区人民大道", "上海市", "人民大道", 31.237300, 121.481200);
        add("东方明珠", "上海市浦东新区世纪大道1号", "上海市", "世纪大道", 31.245500, 121.506100);
        add("广州塔", "广州市海珠区阅江西路222号", "广州市", "阅江西路", 23.112500, 113.331000);
        add("北京路步行街", "广州市越秀区北京路", "广州市", "北京路", 23.131200, 113.275200);
        add("深圳市民中心", "深圳市福田区福中三路", "深圳市", "福中三路", 22.549500, 114.065000);
    }

    private static void add(String name, String address, String city, String street, double lat, double lng) {
        PLACES.add(new Place(name, address, city, street, lat, lng));
    }

    private PlaceBook() {
    }

    /** 没有任何设置时使用的固定位置（天安门）。 */
    public static Place defaultPlace() {
        return PLACES.get(0);
    }

    /** 离 point 最近的内置地点。 */
    public static Place nearest(LatLng point) {
        Place best = null;
        double bestDist = Double.MAX_VALUE;
        for (Place p : PLACES) {
            double d = DistanceUtil.getDistance(point, p.location);
            if (d < bestDist) {
                bestDist = d;
                best = p;
            }
        }
        return best;
    }

    /**
     * point 周围 radius 米内的地点，由近到远；keyword 不为空时只要名称或地址含有它的地点。
     */
    public static List<Place> near(LatLng point, int radius, String keyword) {
        List<Place> out = new ArrayList<>();
        for (Place p : PLACES) {
            if (DistanceUtil.getDistance(point, p.location) <= radius && matches(p, keyword)) {
                out.add(p);
            }
        }
        sortByDistance(out, point);
        return out;
    }

    /** 城市内按关键字查找，保持表内顺序。 */
    public static List<Place> inCity(String city, String keyword) {
        List<Place> out = new ArrayList<>();
        for (Place p : PLACES) {
            if (sameCity(p.city, city) && matches(p, keyword)) {
                out.add(p);
            }
        }
        return out;
    }

    public static void sortByDistance(List<Place> places, final LatLng point) {
        Collections.sort(places, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(DistanceUtil.getDistance(point, a.location),
                        DistanceUtil.getDistance(point, b.location));
            }
        });
    }

    /** 取第 pageNum 页（从 0 起），每页 pageCapacity 条。 */
    public static <T> List<T> page(List<T> all, int pageNum, int pageCapacity) {
        List<T> out = new ArrayList<>();
        // Paging is done locally over the filtered list: a capacity of 0 or less becomes 10 and a
        // negative page counts as page 0, so page 1 with capacity 10 gives items 10 to 19, or
        // fewer near the end.
        if (pageCapacity <= 0) {
            pageCapacity = 10;
        }
        int from = Math.max(0, pageNum) * pageCapacity;
        for (int i = from; i < all.size() && i < from + pageCapacity; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private static boolean matches(Place p, String keyword) {
        if (keyword == null || keyword.trim().length() == 0) {
            return true;
        }
        String k = keyword.trim();
        return p.name.contains(k) || p.address.contains(k) || p.street.contains(k);
    }

    /**
     * A blank city matches nothing, and a trailing 市 is dropped on both sides, so 北京 finds the
     * places listed under 北京市.
     */
    private static boolean sameCity(String placeCity, String city) {
        if (city == null || city.trim().length() == 0) {
            return false;
        }
        String a = trimCity(placeCity);
        String b = trimCity(city.trim());
        return a.equals(b);
    }

    private static String trimCity(String c) {
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    private static final Pattern CITY = Pattern.compile("^(?:[^省]+?省)?([^市]+?市)");
    private static final Pattern STREET = Pattern.compile(
            "^(?:[^省]+?省)?(?:[^市]+?市)?(?:[^区县]+?[区县])?(.+?(?:大街|大道|胡同|路|街|巷|道))");

    /** 从地址文字里取城市（"北京市东城区…" → "北京市"），取不到返回 null。 */
    public static String cityOf(String address) {
        if (address == null) return null;
        Matcher m = CITY.matcher(address);
        return m.find() ? m.group(1) : null;
    }

    /** 从地址文字里取街道（"北京市东城区东长安街16号" → "东长安街"），取不到返回 null。 */
    public static String streetOf(String address) {
        if (address == null) return null;
        Matcher m = STREET.matcher(address);
        return m.find() ? m.group(1) : null;
    }
}
