/*
 * Gives the whole hours elapsed since a "yyyy-MM-dd HH:mm" time. The current time is formatted and
 * then parsed back at the same minute precision, so seconds never count.
 */
package com.garnenia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static long getHoursSince(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
        String   nowText     =   formatter.format(curDate);
        Date nowToMinute = null;
        Date startTime = null;
        try {
            nowToMinute = formatter.parse(nowText);
            startTime = formatter.parse(time);
        } catch (ParseException e) {
            // A time that cannot be parsed cannot be aged, so it counts as stale.
            return Long.MAX_VALUE;
        }
        return getHoursDiff(nowToMinute,startTime);
    }
    private static long getHoursDiff(Date endTime, Date startTime) {
        // Integer division drops partial hours: 150 minutes gives 9,000,000 ms, which is 2 hours.
        // A future time gives a negative or zero result.
        long diff = endTime.getTime() - startTime.getTime();
        long hours = diff / (1000 * 60 * 60);

        return hours;
    }
}
