/*
 * Styles text around its first space: the part before it at 50 px, and the part from the space
 * onward at 32 px in light gray.
 */
package com.garnenia.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class SpannableStringUtils {

    //将SpannableString中的空格之前和之后设置不同颜色和大小
    public static SpannableString splitSpaceSizeAndColor(String str) {
        SpannableString spannableString = new SpannableString(str);
        // The string must contain a space; otherwise indexOf gives -1 and setSpan throws. For "12
        // km", indices 0–2 are large and 2–5 are small and gray.
        spannableString.setSpan(new AbsoluteSizeSpan(50), 0, str.indexOf(" "), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(32), str.indexOf(" "), str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.LTGRAY), str.indexOf(" "), str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

}
