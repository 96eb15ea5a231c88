package com.garnenia.utils;

import android.content.Context;

/**
 * The screen size in pixels, for the views sized from it.
 */
public class ScreenUtils {

    /**
     * Read anew on each call, so after a rotation the size follows the new orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
