/*
 * Stand-in for the Baidu map SDK's PoiInfo: one place found by PoiSearch (stand-in).
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public String city;
    /** May be null. */
    public LatLng location;
}
