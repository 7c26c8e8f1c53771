/*
 * Wraps one Baidu LocationClient. The constructor creates it and applies the default option.
 * Listeners are added and removed through methods that ignore null. start and stop act only when
 * the client's started state calls for it. The default option is built once and cached in mOption,
 * so every caller gets the same object, and a change made to it is seen by all of them.
 */
package com.rennera.mit.songwuyou;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * One Baidu LocationClient shared through App. Screens register their listener, pick an option
 * and start it on resume, and unregister and stop it on stop.
 */
public class LocationService {

    private LocationClient client;
    /**
     * The constructor's call to getDefaultLocationClientOption fills this, so it is never null
     * after construction.
     */
    private LocationClientOption mOption;

    public LocationService(Context locationContext) {
        client = new LocationClient(locationContext);
        client.setLocOption(getDefaultLocationClientOption());
    }

    public void registerListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            client.registerLocationListener(listener);
        }
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    /**
     * A null option is ignored and the client keeps its current one.
     */
    public void setLocationOption(LocationClientOption option) {
        if (option != null) {
            client.setLocOption(option);
        }
    }

    /**
     * bd09ll coordinates, a fix every 3 s while started, with the address (the city comes from
     * it) and GPS on.
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // The option is built only on the first call, which the constructor makes. Later calls
        // return the same instance rather than a fresh copy.
        if (mOption == null) {
            mOption = new LocationClientOption();
            mOption.setCoorType("bd09ll");
            mOption.setScanSpan(3000);
            mOption.setIsNeedAddress(true);
            mOption.setOpenGps(true);
        }
        return mOption;
    }

    /**
     * The option the client uses now.
     */
    public LocationClientOption getOption() {
        // This is read from the client, so after setLocationOption it can differ from the cached
        // default.
        return client.getLocOption();
    }

    public void start() {
        // The check skips client.start when the client is already running, so repeated resumes do
        // not start it twice.
        if (!client.isStarted()) {
            client.start();
        }
    }

    /**
     * Safe to call when already stopped: the listener stops after a good fix and onStop stops again.
     */
    public void stop() {
        if (client.isStarted()) {
            client.stop();
        }
    }
}
