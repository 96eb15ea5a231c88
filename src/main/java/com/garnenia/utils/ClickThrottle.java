/*
 * Tells callers whether a click is too quick, using one static time shared by every caller that
 * moves only on allowed clicks.
 */
package com.garnenia.utils;

public class ClickThrottle {
    private static long lastClickTime;//上次点击的时间

    public static boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();//当前系统时间
        long interval = currentTime - lastClickTime;
        boolean isRapid;//是否为快速点击
        // Gaps of 1 to 999 ms are blocked; a gap of zero or less is allowed.
        if(0 < interval && interval < 1_000) {
            //间隔大于0且小于1秒，视为快速点击
            isRapid = true;//规定间隔内不允许点击
        } else {
            isRapid = false;//否则允许点击
            lastClickTime = currentTime;//记录上次点击的时间
        }
        return isRapid;
    }
}
