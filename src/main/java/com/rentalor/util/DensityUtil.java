/*
 * Converts dp to pixels with the application context density, so AppInfoUtil.init must have run
 * first.
 */
package com.rentalor.util;

public class DensityUtil {

    /**
     * dp to px with the density of the application context, rounded; e.g. 8dp at density 1.5 is 12px.
     */
    public static int dip2px(float dpValue) {
        final float scale = AppInfoUtil.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
