/*
 * Lists the schedules of one calendar day, labelling each as a meeting or an own schedule. Each
 * row's time text depends on where the start and stop fall relative to the selected day, which
 * getTimeText compares against the schedule's time strings.
 */
package com.ixvivik.qihua.soft.schedule.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;

import org.joda.time.LocalDate;

import java.util.List;

/**
 * 日历下方所选日期的日程列表。会议通知与自己的日程混排，通知标"会议"。
 * 跨天的日程在非开始/结束当天显示"全天"。
 */
public class ScheduleSplashAdapter extends BaseAdapter {

    private Context context;
    private List<Schedule> list;
    /**
     * Only used to build the yyyy-MM-dd prefix that start and stop strings are matched against.
     * Null updates are ignored, so it is never null.
     */
    private LocalDate selectedDate = LocalDate.now();

    public ScheduleSplashAdapter(Context context, List<Schedule> list) {
        this.context = context;
        this.list = list;
    }

    public void setSelectedDate(LocalDate selectedDate) {
        if (selectedDate != null) {
            this.selectedDate = selectedDate;
        }
    }

    public LocalDate getSelectedDate() {
        return selectedDate;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule_splash, parent, false);
        }
        TextView time = (TextView) convertView.findViewById(R.id.schedule_splash_time);
        TextView subject = (TextView) convertView.findViewById(R.id.schedule_splash_subject);
        TextView from = (TextView) convertView.findViewById(R.id.schedule_splash_from);
        TextView type = (TextView) convertView.findViewById(R.id.schedule_splash_type);

        Schedule schedule = list.get(position);
        subject.setText(schedule.Subject == null ? "" : schedule.Subject);
        time.setText(getTimeText(schedule));
        from.setText(TextUtils.isEmpty(schedule.SendName) ? "" : "来自：" + schedule.SendName);
        type.setText(schedule.isNotice ? "会议" : "日程");
        // The background is set on both branches, so a recycled row never keeps the other type's
        // colour.
        type.setBackgroundResource(schedule.isNotice ? R.drawable.color_orange : R.drawable.color_blue);
        return convertView;
    }

    /**
     * 当天开始显示开始时刻，当天结束显示结束时刻，都不是当天显示"全天"
     */
    private String getTimeText(Schedule schedule) {
        // LocalDate.toString gives the ISO yyyy-MM-dd form, which is the leading part of the
        // schedule's time strings.
        String day = selectedDate.toString();
        String start = schedule.StartTime;
        String stop = schedule.StopTime;
        // Notices are never treated as repeating, whatever their RepeatType.
        boolean repeat = !schedule.isNotice && schedule.RepeatType != ScheduleConfig.REPEAT_NONE;
        String startHm = hm(start);
        String stopHm = hm(stop);
        if (repeat) {
            // 重复日程每次都按原来的时刻发生
            return TextUtils.isEmpty(stopHm) ? startHm : startHm + "-" + stopHm;
        }
        boolean startToday = start != null && start.startsWith(day);
        boolean stopToday = stop != null && stop.startsWith(day);
        // A missing stop counts as ending the same day, so only the start time is shown. For
        // example, start 09:00 and stop 11:00 on the selected day give "09:00-11:00".
        if (startToday && (stopToday || TextUtils.isEmpty(stop))) {
            return TextUtils.isEmpty(stopHm) ? startHm : startHm + "-" + stopHm;
        } else if (startToday) {
            return startHm + " 开始";
        } else if (stopToday) {
            return stopHm + " 结束";
        }
        return "全天";
    }

    private static String hm(String time) {
        // Strings shorter than 16 characters have no complete HH:mm and give empty text.
        // Otherwise, characters 11 to 15 are the HH:mm part.
        if (time == null || time.length() < 16) {
            return "";
        }
        return time.substring(11, 16);
    }
}
