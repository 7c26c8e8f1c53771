/*
 * Stand-in for the Baidu location SDK (a device's location service that cannot be had here): one
 * location fix as LocationClient hands it to its listeners.
 */
package com.baidu.location;

public class BDLocation {

    /** A fix was found. */
    public static final int TypeNetWorkLocation = 161;
    /** No fix could be had; the app treats 167 as failure. */
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String cityCode;

    BDLocation(int locType, double latitude, double longitude, String city, String cityCode) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.cityCode = cityCode;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
