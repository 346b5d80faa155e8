/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor: an overlay's image (here the drawable's id).
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
