package com.garnenia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SimpleDateUtils {


    //获取距离当前时间的小时数（含整天部分）
    public static long getHour(String date){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String s = format.format(new Date(System.currentTimeMillis()));

        Date date1 = null;
        Date date2 = null;
        try {
            date1 = format.parse(s);
            date2 = format.parse(date);
        } catch (ParseException e) {
            // An unparseable date cannot be aged, so it counts as stale, like a missing one.
            return Long.MAX_VALUE;
        }
        // If parsing fails, the method has returned above, so both dates are set here.
        long diff = date1.getTime() - date2.getTime();
        long days = diff / (1000 * 60 * 60 * 24);
        long hours = days * 24 + (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
        // The whole days count too, so a day-old cache is not taken for a fresh one.

        return hours;
    }

}
