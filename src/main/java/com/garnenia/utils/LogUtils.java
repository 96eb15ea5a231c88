/*
 * Single entry point for error logs, passing the tag and message straight to Android's Log.e.
 */
package com.garnenia.utils;

import android.util.Log;

/**
 * The app's log.
 */
public class LogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
