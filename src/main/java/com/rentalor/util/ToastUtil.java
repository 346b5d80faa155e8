/*
 * Shows short toasts through the application context set by AppInfoUtil.init, so no Activity is
 * needed.
 */
package com.rentalor.util;

import android.widget.Toast;

public class ToastUtil {

    /**
     * Shows a short toast with the application context; call on the UI thread.
     */
    public static void showToast(int resId) {
        Toast.makeText(AppInfoUtil.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String text) {
        Toast.makeText(AppInfoUtil.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
