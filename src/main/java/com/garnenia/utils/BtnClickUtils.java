/*
 * Debounces clicks: isFastDoubleClick returns true within 1000 ms of the last accepted click, and
 * only an accepted click updates the shared static timestamp.
 */
package com.garnenia.utils;

public class BtnClickUtils {


    private static long mLastClickTime;

    private BtnClickUtils() {
        /* 避免被实例化 */
    }

    public static boolean isFastDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - mLastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        mLastClickTime = currentTime;
        return false;
    }
}
