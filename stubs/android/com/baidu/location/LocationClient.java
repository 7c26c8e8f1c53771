/*
 * Stand-in for the Baidu location SDK (a device's location service that cannot be had here). The
 * position comes from settings instead of a device: the system properties "location.latitude",
 * "location.longitude", "location.city" and "location.cityCode". Each start() hands the
 * registered listeners one fix on the main thread, of type TypeNetWorkLocation built from those
 * properties, or of type TypeServerError when none is set (or a coordinate is not a number).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Hands out one fix per call and ignores the option's scan interval, where the real client
     * keeps locating until stop(); here stop() only clears the flag.
     */
    public void start() {
        started = true;
        final BDLocation location = readLocation();
        final List<BDAbstractLocationListener> targets = new ArrayList<>(listeners);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A listener unregistered in the meantime gets nothing.
                for (BDAbstractLocationListener listener : targets) {
                    if (listeners.contains(listener)) listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private static BDLocation readLocation() {
        String latitude = System.getProperty("location.latitude");
        String longitude = System.getProperty("location.longitude");
        String city = System.getProperty("location.city");
        String cityCode = System.getProperty("location.cityCode");
        if (latitude == null && longitude == null && city == null && cityCode == null) {
            return new BDLocation(BDLocation.TypeServerError, 0, 0, null, null);
        }
        try {
            // A missing coordinate counts as 0 once any property is set, so setting only
            // location.city gives a success fix at 0, 0.
            double lat = latitude == null ? 0 : Double.parseDouble(latitude.trim());
            double lng = longitude == null ? 0 : Double.parseDouble(longitude.trim());
            return new BDLocation(BDLocation.TypeNetWorkLocation, lat, lng, city, cityCode);
        } catch (NumberFormatException e) {
            return new BDLocation(BDLocation.TypeServerError, 0, 0, null, null);
        }
    }
}
