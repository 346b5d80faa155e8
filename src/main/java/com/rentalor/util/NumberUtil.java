/*
 * Formats doubles with DecimalFormat patterns and pads integers with leading zeros.
 */
package com.rentalor.util;

import java.text.DecimalFormat;

public class NumberUtil {

    /**
     * Rounds with DecimalFormat's default half-even mode, e.g. 0.125 becomes 0.12, and the decimal
     * separator follows the default locale.
     */
    private static DecimalFormat df = new DecimalFormat("0.00");

    /**
     * For example, 3.14159 becomes "3.14" and 5 becomes "5.00".
     */
    public static String get2DigitsAfterTheDecimalPoint(double d) {
        return df.format(d);
    }

    /**
     * @param format 例如"5位小数"的格式为"0.00000"
     */
    public static String getFormatText(double d, String format) {
        return new DecimalFormat(format).format(d);
    }

    public static String getFormatAddZero(int data) {
        // Pads to at least two digits: 7 becomes "07", and 123 stays "123".
        return String.format("%02d", data);
    }
}
