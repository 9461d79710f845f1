/*
 * Counts the days in a month by setting a calendar to that month's first day and asking for its
 * largest day number.
 */
package com.ixvivik.qihua.view.datepicker;

import java.util.Calendar;

/**
 * 日历相关的工具方法
 */
public class CalendarUtils {

    /**
     * 某年某月的天数
     *
     * @param year  年，例如 2024
     * @param month 月，1-12
     */
    public static int getDaysOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        // Calendar months start at 0, so month 2 becomes 1 (February), which gives 29 for 2024.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
