/*
 * Single null-tolerant emptiness check, so callers skip a separate null test.
 */
package com.rentalor.util;

import java.util.Collection;

public class CollectionUtil {

    /**
     * True for null or a collection without elements.
     */
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
