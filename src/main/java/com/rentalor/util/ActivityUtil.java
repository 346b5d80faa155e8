/*
 * Starts system activities for taking a photo, picking a gallery image and opening the dialer.
 * Each start is wrapped so that a device without a matching activity only logs a warning through
 * LogMgr instead of throwing. The camera and gallery results come back to the caller's
 * onActivityResult with requestCode, while the dialer is started from the shared application
 * context.
 */
package com.rentalor.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class ActivityUtil {

    /**
     * Opens the camera; the photo is written to output.
     */
    public static void startCameraActivityForResult(Activity activity, File output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Uri.fromFile gives a file Uri that the camera app is asked to write into.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            LogMgr.w("no camera activity: " + e);
        }
    }

    /**
     * Picks one image from the gallery; the result's getData() is its Uri.
     */
    public static void startImageLibActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            LogMgr.w("no image picker activity: " + e);
        }
    }

    /**
     * Opens the dialer with the number filled in (no call permission needed).
     */
    public static void startCallPhoneActivity(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // Required because the application context, not an Activity, starts this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            AppInfoUtil.getContext().startActivity(intent);
        } catch (Exception e) {
            LogMgr.w("no dial activity: " + e);
        }
    }
}
