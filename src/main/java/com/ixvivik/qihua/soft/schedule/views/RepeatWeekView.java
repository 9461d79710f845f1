/*
 * Builds a vertical list with one row per entry of R.array.repeat_weeks. Each row toggles a
 * weekday id, its position plus one, in checkWeeks. Every toggle or restore refreshes the check
 * icons through bindRows and then sends the listener the summary from
 * ScheduleConfig.getWeekRepeatInfo. Ids are stored as strings, so sort parses them to keep numeric
 * order for getRepeatIds.
 */
package com.ixvivik.qihua.soft.schedule.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按星期重复的选择：周一到周日可多选（一行一天）。选中的星期以 "1".."7"（1 为周一）保存。
 */
public class RepeatWeekView {
    private Context context;
    private LinearLayout view;
    private String[] weeks;
    private List<String> checkWeeks = new ArrayList<>();
    private OnRepeatInfoChangeListener onRepeatInfoChangeListener;

    public RepeatWeekView(Context context) {
        this.context = context;
        // This array fixes both the number of rows and the accepted id range checked by isWeekId.
        weeks = context.getResources().getStringArray(R.array.repeat_weeks);
    }

    public View getView() {
        if (view == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < weeks.length; i++) {
                View row = LayoutInflater.from(context).inflate(R.layout.item_schedule_check, layout, false);
                // 1-based row position as a string, the same form getRepeatIds joins and
                // restoreRepeatInfo accepts.
                final String id = String.valueOf(i + 1);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkWeeks.contains(id)) {
                            checkWeeks.remove(id);
                        } else {
                            checkWeeks.add(id);
                        }
                        // Rebinds every row, not only the clicked one, then reports the new
                        // summary.
                        bindRows();
                        notifyChange();
                    }
                });
                layout.addView(row);
            }
            view = layout;
            bindRows();
        }
        return view;
    }

    private void bindRows() {
        // Does nothing before getView, so a restore that runs earlier only updates checkWeeks and
        // the icons are bound when the view is first built.
        if (view == null) {
            return;
        }
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.schedule_check_name);
            ImageView check = (ImageView) row.findViewById(R.id.schedule_check_icon);
            // Child i matches weeks[i] and id i + 1 because rows were added in array order and
            // nothing else is added to this layout.
            name.setText(weeks[i]);
            check.setVisibility(checkWeeks.contains(String.valueOf(i + 1)) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setOnRepeatInfoChangeListener(OnRepeatInfoChangeListener onRepeatInfoChangeListener) {
        this.onRepeatInfoChangeListener = onRepeatInfoChangeListener;
    }

    /**
     * 如"每周一、周三重复"，未选时为 ""
     */
    public String getRepeatInfo() {
        return ScheduleConfig.getWeekRepeatInfo(getRepeatIds(), weeks);
    }

    /**
     * 按星期顺序以逗号连接，如 "1,3"
     */
    public String getRepeatIds() {
        // Sorts in place before joining, so "3,1" selected in click order comes out as "1,3".
        sort();
        return TextUtils.join(",", checkWeeks);
    }

    /**
     * 还原已保存的选择，如 "1,3"
     */
    public void restoreRepeatInfo(String repeatIds) {
        checkWeeks.clear();
        if (!TextUtils.isEmpty(repeatIds)) {
            for (String id : Arrays.asList(repeatIds.split(","))) {
                String trimmed = id.trim();
                // Accepts only whole numbers from 1 to weeks.length after trimming, and keeps each
                // id once. Anything else in the saved string is ignored.
                if (isWeekId(trimmed) && !checkWeeks.contains(trimmed)) {
                    checkWeeks.add(trimmed);
                }
            }
        }
        bindRows();
        notifyChange();
    }

    private boolean isWeekId(String id) {
        try {
            int value = Integer.parseInt(id);
            return value >= 1 && value <= weeks.length;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void sort() {
        Collections.sort(checkWeeks, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                // Compares numerically, because string order would put "10" before "2".
                return Integer.valueOf(o1).compareTo(Integer.valueOf(o2));
            }
        });
    }

    private void notifyChange() {
        if (onRepeatInfoChangeListener != null) {
            onRepeatInfoChangeListener.onRepeatInfoChange(getRepeatInfo());
        }
    }

}
