/*
 * Sleeps the current thread and reports success instead of throwing exceptions.
 */
package com.rentalor.util;

public class ThreadUtil {


    public static boolean sleep(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
