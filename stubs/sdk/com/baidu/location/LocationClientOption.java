/*
 * Stand-in for the Baidu location SDK's LocationClientOption (how the device is asked to locate).
 * LocationClient (stand-in) honours isNeedAddress: without it a fix carries no city or address,
 * as on a device. The coordinate type and GPS switch change nothing here.
 */
package com.baidu.location;

public class LocationClientOption {
    boolean needAddress;

    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
    }
}
