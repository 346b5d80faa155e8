/*
 * Reads device state through the shared application context: connectivity, screen size in pixels
 * and external storage. The network checks return false on any failure instead of throwing, while
 * the screen helpers need AppInfoUtil.init to have run.
 */
package com.rentalor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

public class DeviceUtil {

    /**
     * True when there is a connected active network.
     */
    public static boolean isNetworkEnable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) AppInfoUtil.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager or no active network both count as offline.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNetworkDisable() {
        return !isNetworkEnable();
    }

    public static int getScreenWidth() {
        return AppInfoUtil.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return AppInfoUtil.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean sdcardIsEnable() {
        // True only for the mounted read-write state; read-only or absent storage counts as
        // disabled.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * DCIM/Camera on the external storage, created when missing.
     */
    public static File getCameraDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // The mkdirs result is not checked, so the File is returned whether or not it could be
        // created.
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }
}
