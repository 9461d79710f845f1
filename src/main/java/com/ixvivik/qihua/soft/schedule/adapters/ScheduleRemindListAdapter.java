/*
 * Fills reminder rows using the same record layout as the schedule lists. Start and remind times
 * are trimmed to minutes through ScheduleRowBinder.cut.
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
import com.ixvivik.qihua.enty.ScheduleRemind;

import java.util.List;

/**
 * 日程提醒列表：日程主题、开始时间、提醒时间、来源，未读标记
 */
public class ScheduleRemindListAdapter extends BaseAdapter {

    private Context context;
    private List<ScheduleRemind> list;

    public ScheduleRemindListAdapter(Context context, List<ScheduleRemind> list) {
        this.context = context;
        this.list = list;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule_record, parent, false);
        }
        TextView subject = (TextView) convertView.findViewById(R.id.schedule_item_subject);
        TextView time = (TextView) convertView.findViewById(R.id.schedule_item_time);
        TextView from = (TextView) convertView.findViewById(R.id.schedule_item_from);
        TextView create = (TextView) convertView.findViewById(R.id.schedule_item_create_time);
        TextView state = (TextView) convertView.findViewById(R.id.schedule_item_state);

        // Every field is written on each bind because convertView may still carry another
        // reminder's values.
        ScheduleRemind remind = list.get(position);
        subject.setText(remind.Subject == null ? "" : remind.Subject);
        time.setText("开始时间：" + ScheduleRowBinder.cut(remind.StartTime));
        // The layout is shared with lists that hide this line, so a recycled row must be made
        // visible again each time.
        from.setVisibility(View.VISIBLE);
        from.setText("来自：" + (remind.SendName == null ? "" : remind.SendName));
        // With no remind time the whole line is blank rather than showing the bare label.
        create.setText(TextUtils.isEmpty(remind.RemindTime) ? "" : "提醒时间：" + ScheduleRowBinder.cut(remind.RemindTime));
        String stateText = "";
        // Revoked takes priority over unread, so a revoked, unseen reminder shows only "已删除".
        if (remind.RevokeFlag == 1) {
            stateText = "已删除";
        } else if (remind.SeeFlag == 0) {
            stateText = "未读";
        }
        state.setText(stateText);
        // The state label collapses with GONE when empty, so a recycled row that carried a label
        // loses both the label and its space.
        state.setVisibility(TextUtils.isEmpty(stateText) ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
