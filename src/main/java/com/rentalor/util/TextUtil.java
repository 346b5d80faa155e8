/*
 * Null-tolerant string checks and a mainland mobile-number match.
 */
package com.rentalor.util;

import java.util.regex.Pattern;

public class TextUtil {

    /** 大陆手机号: 1 开头, 第二位 3-9, 共 11 位 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * True for null or "".
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * True for null, "" or a string of blanks only.
     */
    public static boolean isEmptyTrim(String s) {
        // trim strips every leading and trailing character up to the space, so tabs and newlines
        // count as blanks too.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isMobile(String s) {
        // Surrounding blanks are trimmed first, and the anchored pattern then needs exactly 11
        // digits.
        return s != null && MOBILE.matcher(s.trim()).matches();
    }

    /**
     * Null becomes "".
     */
    public static String filterNull(String s) {
        return s == null ? "" : s;
    }
}
