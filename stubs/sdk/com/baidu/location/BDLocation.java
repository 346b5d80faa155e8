/*
 * Stand-in for the Baidu location SDK's BDLocation (one location fix from the device): coordinates
 * (bd09ll), city and address text. LocationClient (stand-in) hands one to its listeners.
 */
package com.baidu.location;

public class BDLocation {
    private double latitude;
    private double longitude;
    private String city;
    private String addrStr;

    public BDLocation(double latitude, double longitude, String city, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** May be null (address not asked for). */
    public String getCity() {
        return city;
    }

    /** May be null (address not asked for). */
    public String getAddrStr() {
        return addrStr;
    }
}
