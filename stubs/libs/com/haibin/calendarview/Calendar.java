/* Stand-in for the haibin CalendarView library's Calendar bean (a calendar UI library not served by any registry):
   only the members this app calls. One day, with an optional mark (scheme text and colour). */
package com.haibin.calendarview;

import java.io.Serializable;
import java.util.Locale;

public class Calendar implements Serializable {

    private int year;
    private int month; // 1-12
    private int day;
    private String scheme;
    private int schemeColor;

    public Calendar() {
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /** 月份，1 到 12。 */
    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /** 星期几：0 星期日，1 星期一 … 6 星期六。 */
    public int getWeek() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    /** 标记文字（如"假"）。 */
    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    /** 标记颜色。 */
    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    String scheme() {
        return scheme;
    }

    int schemeColor() {
        return schemeColor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Calendar)) return false;
        Calendar c = (Calendar) o;
        return year == c.year && month == c.month && day == c.day;
    }

    @Override
    public int hashCode() {
        return (year * 100 + month) * 100 + day;
    }

    /** "yyyyMMdd"，如 20240307；setSchemeDate 用它来对上日期。 */
    @Override
    public String toString() {
        return String.format(Locale.US, "%04d%02d%02d", year, month, day);
    }
}
