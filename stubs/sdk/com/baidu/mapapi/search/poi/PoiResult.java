/*
 * Stand-in for the Baidu map SDK's PoiResult: the places a search found.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {
    private final List<PoiInfo> allPoi;

    PoiResult(List<PoiInfo> allPoi) {
        this.allPoi = allPoi;
    }

    /** Null when nothing was found, as in the SDK. */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
