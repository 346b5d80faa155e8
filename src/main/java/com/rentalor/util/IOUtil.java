/*
 * Closes readers quietly so cleanup in finally blocks cannot throw.
 */
package com.rentalor.util;

import java.io.Reader;

public class IOUtil {

    /**
     * Closes the reader, ignoring null and any exception.
     */
    public static void closeReader(Reader reader) {
        if (reader == null) return;
        try {
            reader.close();
        } catch (Exception e) {
        }
    }
}
