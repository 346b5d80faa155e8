/*
 * Formats epoch milliseconds as local date-time text; a new SimpleDateFormat per call means no
 * formatter state is shared between threads.
 */
package com.rentalor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * Formats milliseconds since the epoch as "yyyy-MM-dd HH:mm" in the default time zone.
     */
    public static String getSimpleTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
