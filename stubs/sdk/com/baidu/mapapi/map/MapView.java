/*
 * Stand-in for the Baidu map SDK's MapView (a renderer): a plain FrameLayout with no tiles and no
 * child overlays. It holds a BaiduMap (stand-in) that accepts the overlays and camera the app sets.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls do nothing in the stub; in the SDK they pause, resume and release the
     * map's rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
