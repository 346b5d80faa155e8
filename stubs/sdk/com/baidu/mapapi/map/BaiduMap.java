/*
 * Stand-in for the Baidu map SDK's BaiduMap (the map a MapView renders): overlays and camera moves
 * are accepted and nothing is drawn.
 */
package com.baidu.mapapi.map;

public class BaiduMap {

    public Overlay addOverlay(OverlayOptions options) {
        return new Overlay();
    }

    public void animateMapStatus(MapStatusUpdate update) {
    }
}
