/*
 * Drives the schedule feature end to end under Robolectric. Entries are created through the same
 * native calls the add screen uses, then read back day by day through ScheduleUtil, through the
 * screens, or from the local database. Each calendar test logs in first through ScheduleSteps, and
 * send and days then act on that person's data. The reminder test walks the add screen, the
 * reminder picker and the detail screen, handing results back with returnTo. The config test
 * checks ScheduleConfig's formatters and RepeatMonthView directly, without a login.
 */
package com.ixvivik.qihua.soft.schedule;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.schedule.activities.RemindViewActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleDetailActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleSplashActivity;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleUtil;
import com.ixvivik.qihua.soft.schedule.views.RepeatMonthView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.ixvivik.qihua.soft.schedule.ScheduleSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the schedule jobs rest on: repeat expansion and its end, reminders, ScheduleConfig's texts. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {

    /** Sends an entry the way the add screen does (its natives), with me (1001) among the participants. */
    static void send(String subject, String start, int repeatType, String repeatText, int repeatLast,
                     int endType, String endText, String participants) {
        // The natives come from a shared instance; the handle h from CreateSchema names the draft
        // that every SetSchedule*Param call fills before SendSchedule, and the start text is
        // passed for both params 2 and 3.
        QihuaJni jni = QihuaJni.getInstance(null);
        int h = jni.CreateSchema(subject, "");
        jni.SetScheduleParam(h, 1, participants);
        jni.SetScheduleParam(h, 2, start);
        jni.SetScheduleParam(h, 3, start);
        jni.SetScheduleParam(h, 5, repeatText);
        jni.SetScheduleIntParam(h, 4, repeatType);
        jni.SetScheduleIntParam(h, 6, repeatLast);
        jni.SetScheduleIntParam(h, 7, 0);
        jni.SetScheduleParam(h, 8, "");
        jni.SetScheduleIntParam(h, 9, endType);
        jni.SetScheduleParam(h, 10, endText);
        jni.SendSchedule(h);
        // idle lets the work queued by sending run, so a following days() call sees the entry.
        TestApp.idle();
    }

    /** The days of a month on which the calendar shows the subject. */
    static List<Integer> days(String subject, int year, int month) {
        LocalDate first = new LocalDate(year, month, 1);
        ScheduleUtil util = new ScheduleUtil();
        // The util is given the whole month as its range, from the first day to the month's last
        // day (28 to 31), before it is asked about single days.
        util.setDateRange(first, first.dayOfMonth().withMaximumValue());
        List<Integer> days = new ArrayList<Integer>();
        // Walks day by day and stops at the first day of the next month; a subject listed twice on
        // one day would be added twice, and a null list counts as none.
        for (LocalDate d = first; d.getMonthOfYear() == month; d = d.plusDays(1)) {
            List<com.ixvivik.qihua.enty.Schedule> list = util.getSchedulesByDate(d);
            for (int i = 0; list != null && i < list.size(); i++) {
                if (subject.equals(list.get(i).Subject)) {
                    days.add(d.getDayOfMonth());
                }
            }
        }
        return days;
    }

    /**
     * Each block sends one entry and checks the days it appears on; the start day is shown even
     * when it is not in the repeat list, as the 10th is in January.
     */
    @Test
    public void repeatsExpandOnTheCalendarUntilTheirEnd() {
        login(ZHANGSAN);
        // weekly on Monday and Wednesday from Wed 2026-03-04, ending on (and including) 2026-03-18
        send("周例会", "2026-03-04 09:00", ScheduleConfig.REPEAT_WEEK, "1,3", 0, ScheduleConfig.REPEAT_FINISH_DATE, "2026-03-18", "1001");
        // Tracing: March 1 2026 is a Sunday, so Wednesdays 4, 11 and 18 and Mondays 9 and 16 fall
        // in range, while Monday the 2nd is before the start.
        assertEquals("[4, 9, 11, 16, 18]", days("周例会", 2026, 3).toString());
        assertEquals("[]", days("周例会", 2026, 4).toString());

        // monthly on the 5th and the 31st plus the last day, from 2026-01-10, until 2026-03-05
        send("月结", "2026-01-10 09:00", ScheduleConfig.REPEAT_MONTH, "5,31", 1, ScheduleConfig.REPEAT_FINISH_DATE, "2026-03-05", "1001");
        assertEquals("[10, 31]", days("月结", 2026, 1).toString());
        // February has no 31st, so only the 5th and the last day, the 28th, remain; in March the
        // end date, the 5th, is itself included.
        assertEquals("[5, 28]", days("月结", 2026, 2).toString());
        assertEquals("[5]", days("月结", 2026, 3).toString());
        assertEquals("[]", days("月结", 2026, 4).toString());

        // monthly without an end keeps going, the last day following the month's length
        send("报表", "2026-01-01 09:00", ScheduleConfig.REPEAT_MONTH, "", 1, ScheduleConfig.REPEAT_FINISH_NONE, "", "1001");
        assertEquals("[1, 31]", days("报表", 2026, 1).toString());
        // 2028 is a leap year, so the last day of February is the 29th.
        assertEquals("[29]", days("报表", 2028, 2).toString());

        // explicit dates across a year's end; a date before the start is not shown
        send("值班", "2026-12-30 20:00", ScheduleConfig.REPEAT_DEFINE, "2026-12-20,2026-12-31,2027-01-02", 0, 0, "", "1001");
        // The start day 30 is shown, the 20th is dropped as earlier than the start, and the listed
        // 31st follows.
        assertEquals("[30, 31]", days("值班", 2026, 12).toString());
        assertEquals("[2]", days("值班", 2027, 1).toString());

        // an entry whose participants do not include me (10011 is not 1001) is not on my calendar
        send("他人", "2026-03-04 09:00", 0, "", 0, 0, "", "10011,1003");
        // Participants are matched on whole ids in the comma list, not on substrings.
        assertEquals("[]", days("他人", 2026, 3).toString());
    }

    /**
     * Walks the calendar, the add screen, the reminder picker and back, then checks the stored
     * columns and the detail screen's wording.
     */
    @Test
    public void reminderChoiceIsSentAndShown() {
        Activity main = login(ZHANGSAN);
        ScheduleSplashActivity splash = ScheduleJobsTest.openCalendar(main);
        splash.findViewById(R.id.iv_add).performClick();
        TestApp.idle();
        Activity add = next(splash);
        ((android.widget.EditText) add.findViewById(R.id.edit_name)).setText("述职");
        assertTrue(texts(add).contains("事件发生时"));
        add.findViewById(R.id.remind_parent).performClick();
        TestApp.idle();
        Activity remind = next(add);
        assertTrue(remind instanceof RemindViewActivity);
        List<String> choices = rows((ListView) remind.findViewById(R.id.listview_schedule_remind));
        // Each row ends with '|' because texts joins every text with it.
        assertEquals("[不提醒|, 事件发生时|, 提前15分钟|, 提前30分钟|, 提前2小时|, 提前4小时|, 提前1天|, 提前2天|, 自定义|]",
                choices.toString());
        tap(remind, "提前30分钟");
        // Hands the picker's result to the add screen, which then shows the short form 30分钟前.
        returnTo(add, remind);
        assertTrue(texts(add), texts(add).contains("30分钟前"));
        ScheduleJobsTest.send(add);
        // The choice is stored as RemindType 2, with the minutes, 30, as RemindText.
        assertEquals("2|30", String.join("|", dbRows("SELECT RemindType, RemindText FROM qihua_schedule").get(0)));
        returnTo(splash, add);

        // Row 0 is the entry just sent, reached after returnTo has brought the calendar back.
        ScheduleSteps.tapRow((ListView) splash.findViewById(R.id.listview_schedule_data), 0);
        Activity detail = next(splash);
        assertTrue(detail instanceof ScheduleDetailActivity);
        assertEquals("提前30分钟提醒", ((TextView) detail.findViewById(R.id.remind)).getText().toString());
    }

    @Test
    public void configTexts() {
        String[] weeks = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.repeat_weeks);
        // Minutes map to wording (120 to 2小时, 1440 to 1天); 60, which is not one of the listed
        // choices, comes back as the bare number.
        assertEquals("15分钟|30分钟|2小时|4小时|1天|2天|60", ScheduleConfig.getRemindBeforeTime("15") + "|"
                + ScheduleConfig.getRemindBeforeTime("30") + "|" + ScheduleConfig.getRemindBeforeTime("120") + "|"
                + ScheduleConfig.getRemindBeforeTime("240") + "|" + ScheduleConfig.getRemindBeforeTime("1440") + "|"
                + ScheduleConfig.getRemindBeforeTime("2880") + "|" + ScheduleConfig.getRemindBeforeTime("60"));
        assertEquals("每周一、周三、周日重复", ScheduleConfig.getWeekRepeatInfo("1,3,7", weeks));
        assertEquals("", ScheduleConfig.getWeekRepeatInfo("", weeks));
        assertEquals("每月8日、15日重复，每月最后一天重复", ScheduleConfig.getMonthRepeatInfo("8,15", 1));
        assertEquals("每月最后一天重复", ScheduleConfig.getMonthRepeatInfo("", 1));
        assertEquals("", ScheduleConfig.getMonthRepeatInfo("", 0));
        // Dates are trimmed, sorted and grouped: the year is written once per year and the month
        // once per month, with the days of one month joined by 、.
        assertEquals("2017年08月30日、31日，09月02日重复，2018年01月01日重复",
                ScheduleConfig.getCalendarRepeatInfo("2018-01-01, 2017-08-31,2017-09-02,2017-08-30"));
        // Only the time of day counts, in seconds: 2 h 1 min gives 7200 + 60 = 7260.
        assertEquals(2 * 3600 + 60, ScheduleConfig.getTime("2016-08-11 02:01:00"));

        // the month picker says the same as the saved entry's text
        RepeatMonthView month = new RepeatMonthView(RuntimeEnvironment.getApplication());
        // getView() is called first, as when the picker is shown, before the saved ids are
        // restored.
        month.getView();
        month.restoreRepeatInfo("15,3", 1);
        // Restoring "15,3" yields the ids in ascending order.
        assertEquals("3,15", month.getRepeatIds());
        assertEquals(ScheduleConfig.getMonthRepeatInfo("3,15", 1), month.getRepeatInfo());
    }
}
