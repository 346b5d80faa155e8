/*
 * Stand-in for the Baidu location SDK's BDLocationListener (the device's location callback).
 * LocationClient (stand-in) calls it on the main thread with its fix.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
