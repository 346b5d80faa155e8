/*
 * Stand-in for the Baidu map SDK's MapStatus: a camera position (centre and zoom level). The
 * stand-in map does not move its camera, so the position is not kept.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

    public static class Builder {
        public Builder target(LatLng target) {
            return this;
        }

        public Builder zoom(float zoom) {
            return this;
        }

        public MapStatus build() {
            return new MapStatus();
        }
    }
}
