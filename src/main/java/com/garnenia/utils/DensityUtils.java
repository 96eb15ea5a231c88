/*
 * Converts dp to whole pixels at the system display density, rounding to nearest: 10dp at density
 * 2.75 gives 27.5 + 0.5, so 28.
 */
package com.garnenia.utils;

import android.content.res.Resources;

public class DensityUtils {
    /**
     * dp转px
     */
    public static int dp2px(float dp) {
        Resources r = Resources.getSystem();
        float px = dp * r.getDisplayMetrics().density;
        return (int) (px + 0.5f);//加上0.5取整
    }
}
