/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor: an overlay's image.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
