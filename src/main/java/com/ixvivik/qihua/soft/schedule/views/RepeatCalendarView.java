/*
 * Builds in code a month picker for repeat-by-date: a header with previous and next arrows around
 * a year-month title, a weekday row, and a grid of day cells that toggle dates in checkDates.
 * Selected dates live in checkDates across month changes. Every toggle or restore redraws the grid
 * and then sends the listener the summary built by ScheduleConfig.getCalendarRepeatInfo. buildGrid
 * draws nothing until getView has created the grid. If restoreRepeatInfo runs earlier, it only
 * updates state and notifies, and the grid is drawn on the first getView.
 */
package com.ixvivik.qihua.soft.schedule.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;
import com.ixvivik.qihua.utils.ToolUtils;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 按日历重复：在月历上点选任意多个日期（可翻月），以 "yyyy-MM-dd" 逗号列表保存。
 */
public class RepeatCalendarView {
    private Context context;
    private LinearLayout view;
    private TextView monthTitle;
    private LinearLayout grid;
    /**
     * Always kept on day 1. Only year and month matter, and buildGrid takes its leading offset
     * from this day's weekday.
     */
    private LocalDate month = LocalDate.now().withDayOfMonth(1);
    /**
     * ISO strings from LocalDate.toString, so plain string sorting gives chronological order and
     * equal dates compare equal.
     */
    private List<String> checkDates = new ArrayList<>();
    private OnRepeatInfoChangeListener onRepeatInfoChangeListener;
    private int cellHeight;

    public RepeatCalendarView(Context context) {
        this.context = context;
        // One seventh of the screen width, used as the fixed height of every day cell.
        cellHeight = ToolUtils.getScreenWidth(context) / 7;
    }

    public View getView() {
        // Views are built once; later calls return the same layout with its current state.
        if (view == null) {
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);

            LinearLayout header = new LinearLayout(context);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setGravity(Gravity.CENTER_VERTICAL);
            TextView prev = headerText("<");
            monthTitle = headerText("");
            TextView next = headerText(">");
            header.addView(prev, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            header.addView(monthTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3));
            header.addView(next, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moving a day-1 date by whole months keeps it on day 1, so the offset logic
                    // in buildGrid stays valid.
                    month = month.minusMonths(1);
                    buildGrid();
                }
            });
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    month = month.plusMonths(1);
                    buildGrid();
                }
            });
            view.addView(header);

            LinearLayout weekRow = new LinearLayout(context);
            String[] weeks = context.getResources().getStringArray(R.array.weeks);
            for (int i = 0; i < 7; i++) {
                // The grid puts Sunday in column 0, so the order of this array is what lines the
                // headers up with the cells. Missing entries become blank labels.
                TextView tv = headerText(i < weeks.length ? weeks[i] : "");
                tv.setTextColor(Color.GRAY);
                weekRow.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            view.addView(weekRow);

            grid = new LinearLayout(context);
            grid.setOrientation(LinearLayout.VERTICAL);
            view.addView(grid);
            buildGrid();
        }
        return view;
    }

    private TextView headerText(String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(15);
        tv.setTextColor(Color.BLACK);
        tv.setPadding(0, 12, 0, 12);
        return tv;
    }

    private void buildGrid() {
        // restoreRepeatInfo can reach here before getView has built the views; it returns then
        // instead of touching a null grid or title.
        if (grid == null) {
            return;
        }
        monthTitle.setText(month.getYear() + "年" + month.getMonthOfYear() + "月");
        grid.removeAllViews();
        int dayOfWeek = month.getDayOfWeek();
        // Same Sunday-first offset as the calendar manager. A month starting on Tuesday (2) leaves
        // 2 blank cells before day 1.
        int offset = dayOfWeek == DateTimeConstants.SUNDAY ? 0 : dayOfWeek;
        int days = month.dayOfMonth().getMaximumValue();
        int cellCount = offset + days;
        // Ceiling division by 7, so only the rows needed are drawn. A 2-cell offset plus 31 days
        // gives (33 + 6) / 7 = 5 rows, and a 28-day month starting on Sunday gives 4.
        int rows = (cellCount + 6) / 7;
        for (int r = 0; r < rows; r++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int c = 0; c < 7; c++) {
                int index = r * 7 + c;
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(13);
                // Cells before the 1st give day ≤ 0, and cells after the last day exceed days.
                // Both stay blank with no text and no click handler.
                int day = index - offset + 1;
                if (day >= 1 && day <= days) {
                    // Final so the click listener captures this cell's own date string.
                    final String date = month.withDayOfMonth(day).toString();
                    cell.setText(String.valueOf(day));
                    boolean checked = checkDates.contains(date);
                    cell.setTextColor(checked ? Color.WHITE : Color.BLACK);
                    // Only checked cells get the oval background. Unchecked cells are new
                    // TextViews on every redraw, so there is nothing to clear.
                    if (checked) {
                        GradientDrawable bg = new GradientDrawable();
                        bg.setShape(GradientDrawable.OVAL);
                        bg.setColor(0xFF1E88E5);
                        cell.setBackground(bg);
                    }
                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkDates.contains(date)) {
                                checkDates.remove(date);
                            } else {
                                checkDates.add(date);
                            }
                            // Redraws the whole grid for the month on screen before reporting, so
                            // the highlight matches what the listener receives.
                            buildGrid();
                            notifyChange();
                        }
                    });
                }
                row.addView(cell, new LinearLayout.LayoutParams(0, cellHeight, 1));
            }
            grid.addView(row);
        }
    }

    public void setOnRepeatInfoChangeListener(OnRepeatInfoChangeListener onRepeatInfoChangeListener) {
        this.onRepeatInfoChangeListener = onRepeatInfoChangeListener;
    }

    /**
     * 如 "2017年08月30日、31日重复"，未选时为 ""
     */
    public String getRepeatInfo() {
        return ScheduleConfig.getCalendarRepeatInfo(getRepeatIds());
    }

    /**
     * 排好序的日期列表，如 "2017-08-30,2017-08-31"
     */
    public String getRepeatIds() {
        // Sorts the shared list in place, so the stored order stays chronological after this call.
        Collections.sort(checkDates);
        return TextUtils.join(",", checkDates);
    }

    /**
     * 还原已保存的日期，并翻到第一个日期所在的月份
     */
    public void restoreRepeatInfo(String repeatIds) {
        checkDates.clear();
        if (!TextUtils.isEmpty(repeatIds)) {
            // Each piece is trimmed and cut to its first 10 characters, so a value that also
            // carries a time keeps only the date. Pieces shorter than 10 characters are skipped.
            for (String s : repeatIds.split(",")) {
                String date = s.trim();
                if (date.length() >= 10) {
                    date = date.substring(0, 10);
                    try {
                        // The parse only validates the piece; an invalid date throws and is
                        // dropped. Duplicates are skipped, so each date is kept once.
                        LocalDate.parse(date);
                        if (!checkDates.contains(date)) {
                            checkDates.add(date);
                        }
                    } catch (IllegalArgumentException e) {
                        // 不是日期的片段忽略
                    }
                }
            }
        }
        Collections.sort(checkDates);
        if (!checkDates.isEmpty()) {
            // Opens on the month of the earliest restored date. With nothing restored, the month
            // already on screen is kept.
            month = LocalDate.parse(checkDates.get(0)).withDayOfMonth(1);
        }
        buildGrid();
        // Fires even when the restored list is empty, so the listener always gets the current
        // summary.
        notifyChange();
    }

    private void notifyChange() {
        if (onRepeatInfoChangeListener != null) {
            onRepeatInfoChangeListener.onRepeatInfoChange(getRepeatInfo());
        }
    }
}
