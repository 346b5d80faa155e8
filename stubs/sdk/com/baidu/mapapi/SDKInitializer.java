/*
 * Stand-in for the Baidu map SDK's SDKInitializer. The real one loads the native map engine and
 * checks the key; the stand-ins need neither, so it does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
