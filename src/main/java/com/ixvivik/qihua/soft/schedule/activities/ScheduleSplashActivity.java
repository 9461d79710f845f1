/*
 * Main schedule screen: a paged calendar above a list of the selected day's schedules and
 * schedule-type notices. The CalendarViewPager reports its loading through onPagerInitStart and
 * onPagerInitFinish and date picks through onDateSelected; each leads to updateList, which pulls
 * that day's schedules from the pager's calendar manager, sorts them by start time and refreshes
 * the adapter. Every screen opened from here uses one request code, and returning results or
 * messages received through HanderRecvMsg reload all schedules and then refresh the list for the
 * adapter's selected date.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.soft.schedule.adapters.ScheduleSplashAdapter;
import com.ixvivik.qihua.soft.schedule.calendar.improve.CalendarExtListView;
import com.ixvivik.qihua.soft.schedule.calendar.improve.CalendarViewPager;
import com.ixvivik.qihua.soft.schedule.calendar.manager.CalendarManager;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.LocalDate;

public class ScheduleSplashActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, CalendarViewPager.PagerInitListener {

    /**
     * Shared by every launch from this screen, so onActivityResult treats the add, detail, record
     * and web view screens alike.
     */
    private final int REQUEST_CODE_ADD_SCHEDULE = 100;
    private TextView text_calendar_date;
    private CalendarExtListView listviewSchedule;
    private ScheduleSplashAdapter adapter;
    private List<Schedule> schedules = new ArrayList<Schedule>();
    private CalendarViewPager calendarPager;
    private TextView textViewBackToMonth;
    private TextView scheduleToday;
    private ImageView imageScheduleRecord;
    private RelativeLayout titleLeft;
    private ImageView titleRight;
    private TextView titlecontext;
    /**
     * Set when message type 200802 arrives with result 0; it makes the next result for the shared
     * request code refresh the list even when that result code is not RESULT_CANCELED, and is
     * cleared once used.
     */
    private boolean needRefreshView = false;
    private TextView empty_view;
    private LinearLayout backToMonthParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_splash);

        // Views and the adapter are created before the pager is set up, because the pager's
        // listener callbacks refresh the list through adapter.
        configTitle();
        initView();
        populateDays();
        setCalendarPager();
    }

    private void configTitle() {
        titleLeft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleRight = (ImageView) findViewById(R.id.iv_add);
        titleRight.setVisibility(View.VISIBLE);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("日程");

        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
    }

    private void initView() {
        empty_view = (TextView) findViewById(R.id.empty_view);
        textViewBackToMonth = (TextView) findViewById(R.id.textview_schedule_back_month);
        backToMonthParent = (LinearLayout) findViewById(R.id.schedule_back_month_parent);
        textViewBackToMonth.setOnClickListener(this);
        scheduleToday = (TextView) findViewById(R.id.textview_schedule_today);
        scheduleToday.setOnClickListener(this);
        imageScheduleRecord = (ImageView) findViewById(R.id.image_schedule_record);
        imageScheduleRecord.setOnClickListener(this);

        listviewSchedule = (CalendarExtListView) findViewById(R.id.listview_schedule_data);
        listviewSchedule.setOnItemClickListener(this);
        adapter = new ScheduleSplashAdapter(this, schedules);
        // The empty view appears whenever the selected day has no entries.
        listviewSchedule.setEmptyView(empty_view);
        listviewSchedule.setAdapter(adapter);
    }

    private void populateDays() {

        String[] strings = getResources().getStringArray(R.array.weeks);

        LinearLayout days = (LinearLayout) findViewById(R.id.days);
        // Expects the days layout to hold seven TextView children, filled in order from the weeks
        // string array, which needs at least seven entries.
        for (int i = 0; i < 7; i++){
            TextView day = (TextView) days.getChildAt(i);
            day.setText(strings[i]);
        }
    }

    private void setCalendarPager() {

        text_calendar_date = (TextView) findViewById(R.id.text_calendar_date);
        calendarPager = (CalendarViewPager) findViewById(R.id.viewpager_schedule_calendar);
        calendarPager.setTitleView(text_calendar_date);
        calendarPager.setPagerInitListener(this);
        calendarPager.initCalendarPager();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {


        // position indexes schedules directly, with no header offset.
        Schedule schedule = schedules.get(position);


        // Notices open in a web view instead of the detail screen, after their notice ID is
        // reported with code 8.
        if (schedule.isNotice){//是日程类型的通知
            mQihuaJni.SetSeeInfo(8, schedule.notice.ID);
            // The page title key is put twice; the later value replaces the first in the intent's
            // extras.
            startActivityForResult(
                    new Intent(this, WebViewActivity.class)
                            .putExtra("key_webView_loadUrl", schedule.notice.URL)
                            .putExtra("key_webviewpagetitle", schedule.notice.Subject)
                            .putExtra("key_compytitle",
                                    "" + schedule.notice.Type)
                            .putExtra("key_webviewpagetitle","官网")
                            .putExtra("data", schedule.notice)
                            .putExtra("titleType","通知")
                    ,REQUEST_CODE_ADD_SCHEDULE);
            return ;
        }


        // Regular schedules report their ID with code 11 and open ScheduleDetailActivity with the
        // Schedule as the "schedule" extra.
        mQihuaJni.SetSeeInfo(11, schedule.ID);
        Intent intent = new Intent(ScheduleSplashActivity.this, ScheduleDetailActivity.class);
        intent.putExtra("schedule", schedules.get(position));
        startActivityForResult(intent, REQUEST_CODE_ADD_SCHEDULE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.iv_add:
                addSchedule();
                break;
            case R.id.textview_schedule_today:
                calendarPager.today();
                break;
            case R.id.textview_schedule_back_month:
                calendarPager.backToMonth();
                break;
            case R.id.image_schedule_record:
                scheduleRecord();
                break;

            default:
                break;
        }
    }

    private void scheduleRecord() {

        Intent intent = new Intent(this, ScheduleRecordActivity.class);
        intent.putExtra("FromPage", 1);
        startActivityForResult(intent, REQUEST_CODE_ADD_SCHEDULE);
    }

    private void addSchedule() {

        Intent intent = new Intent(this, ScheduleAddActivity.class);
        // 挑转到新增日程页面时传递当前页面选择的时间
        String date = calendarPager.getSelectedDate().toString();
        // Sent as the Joda LocalDate string in ISO yyyy-MM-dd form, so the add screen can preset
        // the day selected in the calendar.
        intent.putExtra("date", date);
        startActivityForResult(intent, REQUEST_CODE_ADD_SCHEDULE);
    }

    @Override
    public void onPagerInitStart() {
        // The loading dialog stays up until onPagerInitFinish dismisses it.
        showLoadingDialog();
    }

    @Override
    public void onPagerInitFinish() {
        dismissDialog();
        // 初始化完成
        updateList(LocalDate.now());
    }

    @Override
    public void onDateSelected(LocalDate date, CalendarManager.State state) {

        resetScheduleView(state);
        updateList(date);
    }

    private void resetScheduleView(CalendarManager.State state) {
    }

    private void updateList(final LocalDate date) {

        // The list comes from the same calendar manager that drives the pager, so its contents
        // follow the last updateAllSchedules call.
        List<Schedule> list = calendarPager.getCalendarView().getManager()
                .getScheduleUtil().getSchedulesByDate(date);

        if (null != list) {
            // Sorted in place, earliest start first; returning -1, 1 or 0 instead of subtracting
            // keeps large long times from overflowing an int. For example, start times mapping to
            // 5 and 9 give -1, so the first stays ahead.
            Collections.sort(list, new Comparator<Schedule>() {
                @Override
                public int compare(Schedule lhs, Schedule rhs) {
                    long time1 = ScheduleConfig.getTime(lhs.StartTime);
                    long time2 = ScheduleConfig.getTime(rhs.StartTime);
                    if (time1 < time2) {
                        return -1;
                    } else if (time1 > time2) {
                        return 1;
                    }
                    return 0;
                }
            });
        }

        // A null list leaves schedules empty, which shows the empty view.
        schedules.clear();
        if (null != list)
            schedules.addAll(list);
        // The adapter keeps the selected date, and later refreshes read the current selection back
        // from it.
        adapter.setSelectedDate(date);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_CANCELED from any child screen triggers a full reload; any other result reloads
        // only when needRefreshView was set.
        if (requestCode == REQUEST_CODE_ADD_SCHEDULE
                && resultCode == RESULT_CANCELED) {

            calendarPager.updateAllSchedules();
            updateList(adapter.getSelectedDate());

        } else if (requestCode==REQUEST_CODE_ADD_SCHEDULE && needRefreshView){

            needRefreshView = false;
            calendarPager.updateAllSchedules();
            updateList(adapter.getSelectedDate());
        }
    }

    @Override
    public void HanderRecvMsg(int type, int result, int cmd, String backstr,
                              String value1, String value2) {

        super.HanderRecvMsg(type, result, cmd, backstr, value1, value2);

        // Type 200804 reloads at once; 200802 with result 0 only marks a refresh for the next
        // returning screen.
        switch (type) {
            case 200802:
                if (result == 0)
                    needRefreshView = true;
                break;
            case 200804:
                updateSchedule();
                break;
            default:
                break;
        }
    }

    private void updateSchedule() {

        // Reloads all schedules into the pager before re-querying the selected day, since
        // updateList reads from that data.
        calendarPager.updateAllSchedules();
        updateList(adapter.getSelectedDate());
    }
}
