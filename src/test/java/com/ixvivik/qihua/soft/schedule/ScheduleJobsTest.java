/*
 * Drives the schedule screens under Robolectric as a user goes. It opens the month calendar from
 * the 日程 tile, adds entries with or without a weekly repeat and shared people, edits and deletes
 * them, and reads the sent, received and reminder lists, checking the screens against the local
 * qihua_schedule table. The helpers are chained: openCalendar gives the calendar, day selects a
 * date and reads its list, add opens the form from the calendar, setWeekly and choosePeople work
 * inside that form, and send confirms it. Dates are taken from FIRST, so every date tapped lies in
 * the current month.
 */
package com.ixvivik.qihua.soft.schedule;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleAddActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleDetailActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleRecordActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleRemindListActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleRepeatFinishActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleRepeatSettingActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleShareUserListActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleSplashActivity;
import com.ixvivik.qihua.soft.schedule.calendar.improve.CalendarViewPager;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.ixvivik.qihua.soft.schedule.ScheduleSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The schedule jobs, each from the app's start as a person goes. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

    /**
     * Computed once when the class loads and used as the base of every date the tests tap, since
     * day asserts that the shown calendar has a cell for the date.
     */
    private static final LocalDate FIRST = LocalDate.now().withDayOfMonth(1);

    /** 应用 → 日程 → the calendar icon: the calendar of this month. */
    static ScheduleSplashActivity openCalendar(Activity main) {
        // The 日程 tile opens the record screen with its lists; the calendar is one more tap, on
        // schedule_icon.
        Activity record = openTile(main, "日程");
        assertTrue(record instanceof ScheduleRecordActivity);
        record.findViewById(R.id.schedule_icon).performClick();
        TestApp.idle();
        Activity splash = next(record);
        assertTrue(splash instanceof ScheduleSplashActivity);
        return (ScheduleSplashActivity) splash;
    }

    static CalendarViewPager pager(Activity splash) {
        return splash.findViewById(R.id.viewpager_schedule_calendar);
    }

    /** Taps a day of the month shown; returns the rows of that day's list. */
    static List<String> day(Activity splash, LocalDate date) {
        // findCell looks the date up in the calendar page the pager shows, and the assertion fails
        // if the date has no cell there; clicking the cell selects the day, and the list then
        // holds that day's entries.
        TextView cell = pager(splash).getCalendarView().findCell(date);
        assertNotNull("cell " + date, cell);
        cell.performClick();
        TestApp.idle();
        return rows((ListView) splash.findViewById(R.id.listview_schedule_data));
    }

    /** On the calendar with a day selected: + → title (and content) → 完成 → 确定; back on the calendar. */
    static void add(ScheduleSplashActivity splash, String title, String repeatWeekdays) {
        splash.findViewById(R.id.iv_add).performClick();
        TestApp.idle();
        Activity add = next(splash);
        assertTrue(add instanceof ScheduleAddActivity);
        ((EditText) add.findViewById(R.id.edit_name)).setText(title);
        // repeatWeekdays is comma separated, as in 周一,周三; null adds a one-off entry.
        if (repeatWeekdays != null) {
            setWeekly(add, repeatWeekdays.split(","));
        }
        send(add);
        // returnTo hands the closed form back to the calendar, which then lists the new entry
        // under the selected day.
        returnTo(splash, add);
    }

    static void send(Activity add) {
        // The right title button sends and 确定 answers its dialog; with an empty title the form
        // only toasts, as addRefusesAnEmptyTitleThenSendsAndEdits shows, so the name must be set
        // before send.
        add.findViewById(R.id.title_layout_rightRel_send).performClick();
        TestApp.idle();
        confirm("确定");
        TestApp.idle();
    }

    /** 重复 → 每周 → the weekdays → 确定 → 结束重复: 从不 → 确定. */
    static void setWeekly(Activity add, String... weekdays) {
        add.findViewById(R.id.repetition_parent).performClick();
        TestApp.idle();
        Activity repeat = next(add);
        assertTrue(repeat instanceof ScheduleRepeatSettingActivity);
        ListView types = repeat.findViewById(R.id.listview_schedule_repeat);
        // Row 1 of the repeat types is 每周; its row view is built from the adapter and clicked.
        types.getAdapter().getView(1, null, types).performClick();   // 每周
        TestApp.idle();
        // Each weekday is tapped by its shown text, so the names must match the labels, such as
        // 周一.
        for (String w : weekdays) {
            tap(repeat, w);
        }
        repeat.findViewById(R.id.title_bar_menu).performClick();
        TestApp.idle();
        Activity finish = next(repeat);
        assertTrue(finish instanceof ScheduleRepeatFinishActivity);
        // 从不 is picked on the finish screen and its title menu closes it; the two returnTo calls
        // then hand each result back, the last screen opened first.
        finish.findViewById(R.id.repeat_finish_never).performClick();
        finish.findViewById(R.id.title_bar_menu).performClick();
        TestApp.idle();
        returnTo(repeat, finish);
        returnTo(add, repeat);
    }

    @Test
    public void calendarShowsADaysEntries() {
        ScheduleSplashActivity splash = openCalendar(login(ZHANGSAN));
        // The third of the month is selected before adding, so the new entry is dated on it.
        LocalDate third = FIRST.plusDays(2);
        day(splash, third);
        add(splash, "周会", null);

        List<String> rows = day(splash, third);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("周会") && rows.get(0).contains("来自：张三"));
        assertTrue(day(splash, third.plusDays(1)).isEmpty());
        assertTrue(texts(splash).contains("当天没有日程"));
        // only my own entry that day: the blue mark
        assertEquals(ScheduleConfig.STATE_BLUE, pager(splash).getCalendarView().getManager().getDateState(third));
        // A day with no entry has state 0, no mark.
        assertEquals(0, pager(splash).getCalendarView().getManager().getDateState(third.plusDays(1)));
    }

    @Test
    public void addRefusesAnEmptyTitleThenSendsAndEdits() {
        ScheduleSplashActivity splash = openCalendar(login(ZHANGSAN));
        splash.findViewById(R.id.iv_add).performClick();
        TestApp.idle();
        Activity add = next(splash);
        ((EditText) add.findViewById(R.id.edit_content)).setText("讨论季度计划");
        add.findViewById(R.id.title_layout_rightRel_send).performClick();
        TestApp.idle();
        // With only the content filled, sending stops at the name toast, the form stays open, and
        // nothing is written.
        assertEquals("请填写日程名称", lastToast());
        assertFalse(add.isFinishing());
        assertTrue(dbRows("SELECT ID FROM qihua_schedule").isEmpty());

        ((EditText) add.findViewById(R.id.edit_name)).setText("季度会");
        send(add);
        assertTrue(add.isFinishing());
        List<String[]> sent = dbRows("SELECT Subject, Content, SendFlag, RecvUser, RemindType FROM qihua_schedule");
        assertEquals(1, sent.size());
        // SendFlag is 1 and RecvUser is only 1001, the sender's own id, which also leads the list
        // when others are shared.
        assertEquals("季度会|讨论季度计划|1|1001|1", String.join("|", sent.get(0)));
        returnTo(splash, add);

        // open it from the day's list and edit it: ⋯ → 编辑
        tapRow((ListView) splash.findViewById(R.id.listview_schedule_data), 0);
        Activity detail = next(splash);
        assertTrue(detail instanceof ScheduleDetailActivity);
        detail.findViewById(R.id.iv_more).performClick();
        TestApp.idle();
        // The ⋯ menu is a popup window, reached through the application's shadow; menu_1 edits and
        // menu_2, used in viewAndDeleteAnEntry, deletes.
        PopupWindow menu = org.robolectric.Shadows.shadowOf(detail.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.menu_1).performClick();
        TestApp.idle();
        Activity edit = next(detail);
        assertTrue(texts(edit).contains("编辑日程"));
        assertEquals("季度会", ((EditText) edit.findViewById(R.id.edit_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_name)).setText("季度总结会");
        send(edit);
        assertTrue(edit.isFinishing());
        returnTo(detail, edit);
        assertEquals("季度总结会", ((TextView) detail.findViewById(R.id.txtName)).getText().toString());
        // The edit updates the same row rather than adding a second one.
        assertEquals("季度总结会", dbRows("SELECT Subject FROM qihua_schedule").get(0)[0]);

        // opened for editing again and left with back, untouched: it closes without asking
        detail.findViewById(R.id.iv_more).performClick();
        TestApp.idle();
        org.robolectric.Shadows.shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_1).performClick();
        TestApp.idle();
        Activity again = next(detail);
        // Nothing was changed, so back closes the edit screen without a dialog.
        again.findViewById(R.id.title_layout_leftRel_back).performClick();
        TestApp.idle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void weeklyRepeatShowsOnItsWeekdays() {
        ScheduleSplashActivity splash = openCalendar(login(ZHANGSAN));
        day(splash, FIRST);
        add(splash, "晨会", "周一,周三");
        // RepeatType 1 is the weekly type, and RepeatText keeps the weekdays as numbers: 周一 is 1
        // and 周三 is 3.
        assertEquals("1|1,3", String.join("|", dbRows("SELECT RepeatType, RepeatText FROM qihua_schedule").get(0)));

        for (LocalDate d = FIRST; d.getMonthOfYear() == FIRST.getMonthOfYear(); d = d.plusDays(1)) {
            // Joda's getDayOfWeek is 1 for Monday and 3 for Wednesday, and the start day shows the
            // entry too: a month that starts on a Friday shows it on the 1st and then on each
            // Monday and Wednesday.
            boolean expected = d.equals(FIRST) || d.getDayOfWeek() == 1 || d.getDayOfWeek() == 3;
            List<String> rows = day(splash, d);
            assertEquals(d.toString(), expected, rows.size() == 1 && rows.get(0).contains("晨会"));
        }
    }

    @Test
    public void shareWithColleaguesAndSeeWhoItIsSharedWith() {
        ScheduleSplashActivity splash = openCalendar(login(ZHANGSAN));
        splash.findViewById(R.id.iv_add).performClick();
        TestApp.idle();
        Activity add = next(splash);
        ((EditText) add.findViewById(R.id.edit_name)).setText("项目评审");
        add.findViewById(R.id.share_parent).performClick();
        TestApp.idle();
        choosePeople(add, "王芳", "赵敏");
        // 3人 counts the creator and the two chosen colleagues.
        assertTrue(texts(add), texts(add).contains("3人"));
        send(add);
        // The sender's id leads the list, followed by the chosen ones.
        assertEquals("1001,1003,1004", dbRows("SELECT RecvUser FROM qihua_schedule").get(0)[0]);
        returnTo(splash, add);

        tapRow((ListView) splash.findViewById(R.id.listview_schedule_data), 0);
        Activity detail = next(splash);
        assertTrue(texts(detail).contains("3人"));
        detail.findViewById(R.id.share_parent).performClick();
        TestApp.idle();
        Activity users = next(detail);
        assertTrue(users instanceof ScheduleShareUserListActivity);
        String shown = String.join(";", rows((ListView) users.findViewById(R.id.lv_all)));
        assertTrue(shown, shown.contains("张三") && shown.contains("王芳") && shown.contains("赵敏"));
        // A colleague who was not chosen is not listed.
        assertFalse(shown.contains("李四"));
    }

    @Test
    public void viewAndDeleteAnEntry() {
        ScheduleSplashActivity splash = openCalendar(login(ZHANGSAN));
        // No day is tapped first, so the entry goes on the day the calendar opens with, whose list
        // is the one shown.
        add(splash, "面试", null);
        tapRow((ListView) splash.findViewById(R.id.listview_schedule_data), 0);
        Activity detail = next(splash);
        assertEquals("面试", ((TextView) detail.findViewById(R.id.txtName)).getText().toString());
        // A new entry keeps its defaults: reminder when it starts, no repeat.
        assertEquals("事件发生时", ((TextView) detail.findViewById(R.id.remind)).getText().toString());
        assertEquals("不重复", ((TextView) detail.findViewById(R.id.repetition)).getText().toString());

        detail.findViewById(R.id.iv_more).performClick();
        TestApp.idle();
        org.robolectric.Shadows.shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_2).performClick();
        TestApp.idle();
        confirm("确定");
        assertTrue(detail.isFinishing());
        assertEquals("已删除", lastToast());
        // Deleting keeps the row and sets Deleted and RevokeFlag to 1, while the day's list
        // becomes empty.
        assertEquals("1|1", String.join("|", dbRows("SELECT Deleted, RevokeFlag FROM qihua_schedule").get(0)));
        returnTo(splash, detail);
        assertTrue(rows((ListView) splash.findViewById(R.id.listview_schedule_data)).isEmpty());
    }

    @Test
    public void sentAndReceivedListsAndReminders() {
        // 王芳 shares an entry that starts now with 张三, reminding when it starts
        Activity main = login(WANGFANG);
        ScheduleSplashActivity splash = openCalendar(main);
        splash.findViewById(R.id.iv_add).performClick();
        TestApp.idle();
        Activity add = next(splash);
        ((EditText) add.findViewById(R.id.edit_name)).setText("客户拜访");
        add.findViewById(R.id.share_parent).performClick();
        TestApp.idle();
        choosePeople(add, "张三");
        send(add);
        returnTo(splash, add);
        splash.finish();

        Activity record = openTile(main, "日程");
        tap(record, "我发出的");
        // For the sender the entry shows only under 我发出的.
        assertTrue(shownPage(record), shownPage(record).contains("客户拜访"));
        tap(record, "我收到的");
        assertFalse(shownPage(record).contains("客户拜访"));

        // 张三: 消息 → 日程记录 → 我收到的; 消息 → 日程提醒
        main = switchUser(main, ZHANGSAN);
        record = openMessageRow(main, "日程记录");
        assertTrue(record instanceof ScheduleRecordActivity);
        String received = shownPage(record);
        // For the receiver it shows under 我收到的 with the sender's name.
        assertTrue(received, received.contains("客户拜访") && received.contains("来自：王芳"));
        tap(record, "我发出的");
        assertFalse(shownPage(record).contains("客户拜访"));

        Activity reminds = openMessageRow(main, "日程提醒");
        assertTrue(reminds instanceof ScheduleRemindListActivity);
        List<String> rows = rows((ListView) reminds.findViewById(R.id.schedule_list));
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("客户拜访") && rows.get(0).contains("提醒时间："));
        tapRow((ListView) reminds.findViewById(R.id.schedule_list), 0);
        Activity detail = next(reminds);
        assertTrue(detail instanceof ScheduleDetailActivity);
        // Opened from a reminder, the detail hides the ⋯ menu, so the receiver can neither edit
        // nor delete the entry there.
        assertEquals(View.GONE, detail.findViewById(R.id.iv_more).getVisibility());
    }

    /** The texts of the page (我收到的 / 我发出的) the record screen shows. */
    static String shownPage(Activity record) {
        android.support.v4.view.ViewPager pager = record.findViewById(R.id.pager);
        // The record screen's pager holds one fragment per list, and the page shown is the
        // adapter's item at the current index, whose view gives the texts.
        android.support.v4.app.FragmentPagerAdapter pages = (android.support.v4.app.FragmentPagerAdapter) pager.getAdapter();
        return texts(pages.getItem(pager.getCurrentItem()).getView());
    }

    /**
     * In the people chooser that `from` opened last: searches each name, ticks the person, taps 确定,
     * and hands the chooser's answer back to `from`.
     */
    static void choosePeople(Activity from, String... names) {
        // The chooser is not started by the app here: the last intent from `from` is read and the
        // screen is built from it.
        Intent request = nextIntent(from);
        Activity chooser = build(request);
        for (String name : names) {
            EditText search = chooser.findViewById(R.id.search_choose);
            search.setText(name);
            ListView results = chooser.findViewById(R.id.searchlistview);
            // The search fills its list later, so up to ten idle rounds run until a result
            // appears; if none comes, the assertion below fails.
            for (int i = 0; i < 10 && results.getAdapter().getCount() == 0; i++) {
                TestApp.idle();
            }
            View hit = null;
            // The first row whose texts contain the name is taken; its Check1 box is clicked if
            // the row has one, otherwise the row itself.
            for (int i = 0; i < results.getAdapter().getCount() && hit == null; i++) {
                View row = results.getAdapter().getView(i, null, results);
                if (findText(row, name) != null) {
                    hit = row.findViewById(R.id.Check1);
                    if (hit == null) {
                        hit = row;
                    }
                }
            }
            assertNotNull("chooser found no " + name, hit);
            hit.performClick();
            TestApp.idle();
            // The search is cleared before the next name, so one name's results do not mix into
            // the next.
            search.setText("");
            TestApp.idle();
        }
        chooser.findViewById(R.id.choose_BtnYes).performClick();
        TestApp.idle();
        // choose_BtnYes closes the chooser with the ticked people, and returnTo hands that answer
        // back to `from`.
        returnTo(from, chooser);
    }
}
