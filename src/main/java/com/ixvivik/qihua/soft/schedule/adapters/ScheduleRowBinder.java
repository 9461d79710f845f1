/*
 * Fills one schedule record row for both the sent and the received lists. It also supplies the
 * minute-precision trim that reminder rows use.
 */
package com.ixvivik.qihua.soft.schedule.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.utils.StringUtils;

/**
 * 日程记录两个列表共用的行：主题、起止时间、来源、创建时间和状态
 */
class ScheduleRowBinder {

    /**
     * The received flag switches on the sender line and allows the unread label. Without it, only
     * a revoked schedule shows a state.
     */
    static View bind(Context context, Schedule schedule, View convertView, ViewGroup parent, boolean received) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule_record, parent, false);
        }
        TextView subject = (TextView) convertView.findViewById(R.id.schedule_item_subject);
        TextView time = (TextView) convertView.findViewById(R.id.schedule_item_time);
        TextView from = (TextView) convertView.findViewById(R.id.schedule_item_from);
        TextView create = (TextView) convertView.findViewById(R.id.schedule_item_create_time);
        TextView state = (TextView) convertView.findViewById(R.id.schedule_item_state);

        subject.setText(schedule.Subject == null ? "" : schedule.Subject);
        // Each end is trimmed by cut, so a missing stop time leaves the start followed by " ~ "
        // and nothing after it.
        time.setText(cut(schedule.StartTime) + " ~ " + cut(schedule.StopTime));
        if (received) {
            from.setVisibility(View.VISIBLE);
            from.setText("来自：" + (schedule.SendName == null ? "" : schedule.SendName));
        } else {
            from.setVisibility(View.GONE);
        }
        create.setText(TextUtils.isEmpty(schedule.CreateTime) ? "" : StringUtils.getNewsData(schedule.CreateTime));

        String stateText = "";
        // Revoked wins over unread. SeeFlag is ignored when received is false, so sent rows never
        // show unread.
        if (schedule.RevokeFlag == 1) {
            stateText = "已删除";
        } else if (received && schedule.SeeFlag == 0) {
            stateText = "未读";
        }
        state.setText(stateText);
        state.setVisibility(TextUtils.isEmpty(stateText) ? View.GONE : View.VISIBLE);
        return convertView;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 只显示到分钟
     */
    static String cut(String time) {
        // Null becomes an empty string, so callers can concatenate without their own null checks.
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        // Keeps the first 16 characters, so a 19-character value loses its trailing ":ss". Shorter
        // values are returned whole.
        return time.length() > 16 ? time.substring(0, 16) : time;
    }
}
