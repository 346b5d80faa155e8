/*
 * Debug-only logging wrappers: every call checks the application's debuggable flag, so
 * non-debuggable builds print nothing and nothing is logged before AppInfoUtil.init.
 */
package com.rentalor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Logs only when the application is debuggable.
 */
public class LogMgr {

    private static final String TAG = "LogMgr";

    public static boolean isDebug() {
        Context ctx = AppInfoUtil.getContext();
        return ctx != null && (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf logs a null message as the text null.
        if (isDebug()) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (isDebug()) Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        if (isDebug()) Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (isDebug()) Log.e(TAG, String.valueOf(msg));
    }
}
