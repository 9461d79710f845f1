/*
 * Holds one month page of a calendar: the month's first day, a fixed 6×7 grid of dates that starts
 * on the Sunday on or before the 1st, and a ScheduleUtil whose date range is set to that month.
 * Schedule data is set up lazily. getScheduleUtil, and getDateState through it, call update on
 * first use, and update can be called again to refresh. The state field is only stored and
 * returned here; nothing in this class reads it.
 */
package com.ixvivik.qihua.soft.schedule.calendar.manager;

import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleUtil;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个月份页的数据：该月的日期格子（周日开头，固定 6 周）和该月范围内的日程（ScheduleUtil）。
 */
public class CalendarManager {

    /**
     * 日历的显示状态
     */
    public enum State {
        MONTH, WEEK
    }

    public static final int WEEKS_PER_PAGE = 6;

    /**
     * Normalised to day 1 in the constructor, so getMonthEnd, isInMonth and getFirstCellDate can
     * all work from it directly.
     */
    private final LocalDate monthStart;
    private final ScheduleUtil scheduleUtil;
    private State state = State.MONTH;
    /**
     * Stays false until update runs; getScheduleUtil checks it so the range is set only once
     * unless update is called again.
     */
    private boolean loaded = false;

    /**
     * @param month 该月中的任意一天
     */
    public CalendarManager(LocalDate month) {
        this.monthStart = month.withDayOfMonth(1);
        this.scheduleUtil = new ScheduleUtil();
    }

    public LocalDate getMonthStart() {
        return monthStart;
    }

    public LocalDate getMonthEnd() {
        // The last day of the same month, e.g. 29 for February 2024 and 30 for April.
        return monthStart.dayOfMonth().withMaximumValue();
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * 日程数据，第一次取用时按本月范围加载
     */
    public ScheduleUtil getScheduleUtil() {
        if (!loaded) {
            update();
        }
        return scheduleUtil;
    }

    /**
     * 重新从数据库加载本月的日程（含重复日程展开）
     */
    public void update() {
        scheduleUtil.setDateRange(getMonthStart(), getMonthEnd());
        loaded = true;
    }

    public boolean isInMonth(LocalDate date) {
        return date != null && date.getYear() == monthStart.getYear()
                && date.getMonthOfYear() == monthStart.getMonthOfYear();
    }

    /**
     * 日期的颜色状态：0 无日程，ScheduleConfig.STATE_BLUE 只有自己的，STATE_ORANGE 含他人的；本月以外的日期为 0
     */
    public int getDateState(LocalDate date) {
        // Null dates and the leading or trailing cells from neighbouring months return 0 before
        // any schedule lookup, so they never trigger a load.
        if (!isInMonth(date)) {
            return 0;
        }
        return ScheduleConfig.getScheduleState(date, getScheduleUtil());
    }

    /**
     * 页面上第一个格子的日期（本月 1 日所在周的周日）
     */
    public LocalDate getFirstCellDate() {
        int dayOfWeek = monthStart.getDayOfWeek(); // 1 周一 … 7 周日
        // Joda numbers Monday 1 to Sunday 7, so the weekday number equals the days back to the
        // previous Sunday, and Sunday itself maps to 0. A month starting on Wednesday (3) has its
        // grid start 3 days earlier.
        int offset = dayOfWeek == DateTimeConstants.SUNDAY ? 0 : dayOfWeek;
        return monthStart.minusDays(offset);
    }

    /**
     * 6 周 × 7 天的日期
     */
    public List<List<LocalDate>> getWeeks() {
        List<List<LocalDate>> weeks = new ArrayList<>();
        LocalDate date = getFirstCellDate();
        // Always yields 42 dates. A 31-day month starting on Saturday needs 6 + 31 = 37 cells, so
        // six rows cover every case, and the trailing cells belong to the next month.
        for (int w = 0; w < WEEKS_PER_PAGE; w++) {
            List<LocalDate> week = new ArrayList<>();
            for (int d = 0; d < 7; d++) {
                week.add(date);
                date = date.plusDays(1);
            }
            weeks.add(week);
        }
        return weeks;
    }
}
