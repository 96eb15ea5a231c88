/*
 * Styles a title that has a space after its first word: the text before the first space gets a
 * 50px size, and the rest, space included, gets a 32px size in light gray.
 */
package com.garnenia.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class SpanUtil {
    public static SpannableString styleTitle(String content) {
        SpannableString ss = new SpannableString(content);
        int length = content.length();
        // The content must contain a space, because indexOf returns -1 otherwise, which is not a
        // valid span end. For "News today", characters 0–4 are the large part and 4–10 the small
        // gray part.
        ss.setSpan(new AbsoluteSizeSpan(50), 0, content.indexOf(" "), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(32), content.indexOf(" "), length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.LTGRAY), content.indexOf(" "), length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return ss;
    }


}
