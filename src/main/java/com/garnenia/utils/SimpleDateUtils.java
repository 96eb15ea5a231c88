package com.garnenia.utils;

public class SimpleDateUtils {


    //获取距离当前时间的小时数（含整天部分）
    public static long getHour(String date){
        // The same age as DateUtil.getHoursSince: whole hours, days included, and an unparseable
        // date counts as stale, so a day-old cache is not taken for a fresh one.
        return DateUtil.getHoursSince(date);
    }

}
