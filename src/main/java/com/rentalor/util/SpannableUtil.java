/*
 * Builds a SpannableString whose whole text gets one size, one color and optional bold, for
 * showing styled text on Android.
 */
package com.rentalor.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class SpannableUtil {

    /**
     * @param text          文本
     * @param textSizeDp    dp文字大小
     * @param textColorValue Color.BLUE
     * @param isBold        是否加粗
     */
    public static SpannableString getSpannableText(String text, int textSizeDp, int textColorValue, boolean isBold) {
        // Null becomes empty, so the spans cover the range 0 to 0.
        if (text == null) text = "";
        SpannableString ss = new SpannableString(text);
        // The true flag makes the size a dp value, not raw pixels.
        AbsoluteSizeSpan abSpan = new AbsoluteSizeSpan(textSizeDp, true);
        ss.setSpan(abSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan fgSpan = new ForegroundColorSpan(textColorValue);
        ss.setSpan(fgSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isBold) {
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }
}
