/*
 * Stand-in for the Baidu map SDK's Overlay: something added to a BaiduMap (stand-in), removable.
 */
package com.baidu.mapapi.map;

public class Overlay {

    public void remove() {
    }
}
