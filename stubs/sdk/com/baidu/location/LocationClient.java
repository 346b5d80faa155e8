/*
 * Stand-in for the Baidu location SDK's LocationClient (the device's location service). There is no
 * device here: start() hands the current fix to every registered listener once, on the main thread,
 * as the SDK does; stop() cancels a fix not yet delivered. The fix is a point in Shanghai (Pudong).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final BDLocation FIX = new BDLocation(31.204722, 121.590621, "上海市", "上海市浦东新区张江路");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation fix = FIX;
            if (!option.needAddress) {
                fix = new BDLocation(fix.getLatitude(), fix.getLongitude(), null, null);
            }
            for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                l.onReceiveLocation(fix);
            }
        }
    };

    /**
     * The context is ignored here; the SDK's client uses it to reach the device's location
     * service.
     */
    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }
}
