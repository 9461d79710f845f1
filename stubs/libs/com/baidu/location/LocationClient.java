/* Stand-in for the Baidu Location SDK's LocationClient (a positioning device; the SDK is not served by any registry):
   only the members this app calls. The position comes from a setting: the app's SharedPreferences file "baidu_stub",
   keys "lat", "lng", "addr" (numbers may be stored as float, double-as-string or int); with no setting it is a fixed
   default place. After start() it delivers a fix to the registered listeners on the main thread, and again every
   scanSpan ms (scanSpan >= 1000) until stop(). */
package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceBook;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final String PREFS = "baidu_stub";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation fix = locate();
            for (BDLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(fix);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** 同一个监听者只登记一次。 */
    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    /** 开始定位；已经开始时不重复启动。 */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(tick);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
    }

    /** 按设置（或默认地点）生成一次定位结果。 */
    private BDLocation locate() {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        PlaceBook.Place def = PlaceBook.defaultPlace();
        Double lat = number(sp, "lat");
        Double lng = number(sp, "lng");
        String addr = sp.getString("addr", null);
        LatLng point = (lat != null && lng != null) ? new LatLng(lat, lng) : def.location;

        String city = null;
        String street = null;
        if (option.needAddress) {
            PlaceBook.Place nearest = PlaceBook.nearest(point);
            if (addr != null && addr.trim().length() > 0) {
                city = PlaceBook.cityOf(addr);
                street = PlaceBook.streetOf(addr);
            }
            if (city == null) city = nearest.city;
            if (street == null) street = nearest.street;
        }
        float radius = option.openGps ? 30f : 100f;
        return new BDLocation(point.latitude, point.longitude, radius, city, street);
    }

    private static Double number(SharedPreferences sp, String key) {
        Object v = sp.getAll().get(key);
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof String) {
            try {
                return Double.parseDouble(((String) v).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
