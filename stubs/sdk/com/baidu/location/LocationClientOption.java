/*
 * Stand-in for the Baidu location SDK's LocationClientOption (how the device is asked to locate).
 * LocationClient (stand-in) honours isNeedAddress: without it a fix carries no city or address,
 * as on a device.
 */
package com.baidu.location;

public class LocationClientOption {
    String coorType = "gcj02";
    boolean needAddress;
    boolean openGps;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
