/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate: a camera change for BaiduMap.animateMapStatus.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}
