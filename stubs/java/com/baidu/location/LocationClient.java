// Stand-in for the Baidu location SDK: the device's location. The position is the Java system
// property lili.location "lat,lng" (default 39.915,116.404), read at each fix; the address is the
// nearest place of the places file. A fix is delivered on the main thread after start(); the
// stand-in does not repeat fixes by itself.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    public static final String POSITION_PROPERTY = "lili.location";
    public static final double DEFAULT_LAT = 39.915, DEFAULT_LNG = 116.404;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void start() {
        if (started) return;
        started = true;
        deliver();
    }

    public void stop() {
        started = false;
    }

    private void deliver() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                BDLocation location = currentFix(option.needAddress);
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) l.onReceiveLocation(location);
            }
        });
    }

    static BDLocation currentFix(boolean withAddress) {
        double lat = DEFAULT_LAT, lng = DEFAULT_LNG;
        String value = System.getProperty(POSITION_PROPERTY);
        if (value != null) {
            String[] parts = value.split(",");
            try {
                if (parts.length == 2) {
                    lat = Double.parseDouble(parts[0].trim());
                    lng = Double.parseDouble(parts[1].trim());
                }
            } catch (NumberFormatException e) {
                lat = DEFAULT_LAT;
                lng = DEFAULT_LNG;
            }
        }
        Places.Place p = withAddress ? Places.nearest(new LatLng(lat, lng)) : null;
        return p == null ? new BDLocation(lat, lng, null, null, null, null)
                : new BDLocation(lat, lng, p.city, p.district, p.street, p.streetNumber);
    }
}
