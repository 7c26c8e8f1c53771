/*
 * Stand-in for the Baidu location SDK (a device's location service that cannot be had here): the
 * listener LocationClient hands its fixes to.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
