/*
 * Builds a fixed grid of DayCell text views once and repaints them from a CalendarManager on each
 * refresh, which setSelectedDate also triggers. Each cell takes its date, number, text colour,
 * selection circle and schedule dot from the manager's week list and date state. A tap passes the
 * cell's date to the listener.
 */
package com.ixvivik.qihua.soft.schedule.calendar.improve;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.soft.schedule.calendar.manager.CalendarManager;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;

import org.joda.time.LocalDate;

import java.util.List;

/**
 * 一个月的日历页：6 行 × 7 个日期格。有日程的日期下方画一个圆点（蓝：只有自己的；橙：含他人的）。
 */
public class MonthCalendarView extends LinearLayout {

    public interface OnDayClickListener {
        void onDayClick(LocalDate date);
    }

    private static final int COLOR_BLUE = 0xFF1E88E5;
    private static final int COLOR_ORANGE = 0xFFFB8C00;

    private final CalendarManager manager;
    private OnDayClickListener onDayClickListener;
    private LocalDate selectedDate;
    /**
     * Indexed [week][weekday]. refresh writes cell w,d from the manager's week w, day d, so
     * getWeeks must supply at most WEEKS_PER_PAGE weeks of at most seven days.
     */
    private final DayCell[][] cells = new DayCell[CalendarManager.WEEKS_PER_PAGE][7];

    public MonthCalendarView(Context context, CalendarManager manager) {
        super(context);
        this.manager = manager;
        setOrientation(VERTICAL);
        for (int w = 0; w < CalendarManager.WEEKS_PER_PAGE; w++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            // Zero height with weight 1 shares the height evenly among the rows. The cells below
            // do the same for width.
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            for (int d = 0; d < 7; d++) {
                DayCell cell = new DayCell(context);
                cells[w][d] = cell;
                row.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        }
    }

    public CalendarManager getManager() {
        return manager;
    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        this.onDayClickListener = onDayClickListener;
    }

    public void setSelectedDate(LocalDate selectedDate) {
        this.selectedDate = selectedDate;
        refresh();
    }

    /**
     * 按管理器的数据重画所有格子
     */
    public void refresh() {
        List<List<LocalDate>> weeks = manager.getWeeks();
        LocalDate today = LocalDate.now();
        for (int w = 0; w < weeks.size(); w++) {
            List<LocalDate> week = weeks.get(w);
            for (int d = 0; d < week.size(); d++) {
                final LocalDate date = week.get(d);
                DayCell cell = cells[w][d];
                boolean inMonth = manager.isInMonth(date);
                // A null selection matches no date, so no cell is drawn as selected.
                boolean selected = date.equals(selectedDate);
                cell.date = date;
                cell.setText(String.valueOf(date.getDayOfMonth()));
                // Days outside the month get state 0 and therefore no dot, even when the manager
                // has schedules for them.
                int state = inMonth ? manager.getDateState(date) : 0;
                cell.dotColor = state == ScheduleConfig.STATE_ORANGE ? COLOR_ORANGE
                        : (state == ScheduleConfig.STATE_BLUE ? COLOR_BLUE : 0);
                // Selection overrides every other text colour, including the blue used for today.
                if (selected) {
                    cell.setTextColor(Color.WHITE);
                    cell.setBackground(cell.selectedBackground);
                } else {
                    cell.setBackground(null);
                    if (!inMonth) {
                        cell.setTextColor(0xFFBBBBBB);
                    } else if (date.equals(today)) {
                        cell.setTextColor(COLOR_BLUE);
                    } else {
                        cell.setTextColor(0xFF333333);
                    }
                }
                // Replaced on each refresh so the tap reports the date this cell now shows.
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onDayClickListener != null) {
                            onDayClickListener.onDayClick(date);
                        }
                    }
                });
                // dotColor is a plain field, so the cell is invalidated to redraw the dot even
                // when its text is unchanged.
                cell.invalidate();
            }
        }
    }

    /**
     * 某日期所在的格子（测试和无障碍用）；不在本页返回 null
     */
    public TextView findCell(LocalDate date) {
        for (DayCell[] row : cells) {
            for (DayCell cell : row) {
                // Cells not yet filled by refresh have a null date and never match.
                if (date.equals(cell.date)) {
                    return cell;
                }
            }
        }
        return null;
    }

    static class DayCell extends TextView {
        LocalDate date;
        int dotColor;
        /**
         * A blue oval shown behind the number only while the cell is selected.
         */
        final GradientDrawable selectedBackground = new GradientDrawable();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        DayCell(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setTextSize(15);
            selectedBackground.setShape(GradientDrawable.OVAL);
            selectedBackground.setColor(COLOR_BLUE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (dotColor != 0) {
                // The radius is 2.5dp in pixels, and the centre sits 2.5 radii above the bottom
                // edge. At density 2, that is a 5px dot centred 12.5px above the bottom.
                float radius = getResources().getDisplayMetrics().density * 2.5f;
                paint.setColor(dotColor);
                canvas.drawCircle(getWidth() / 2f, getHeight() - radius * 2.5f, radius, paint);
            }
        }
    }
}
