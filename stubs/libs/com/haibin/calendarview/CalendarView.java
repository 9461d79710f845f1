/* Stand-in for the haibin CalendarView library's CalendarView (a calendar UI library not served by any registry):
   only the members this app calls. Shows a month grid (or, folded by CalendarLayout, one week) under a week-day bar,
   with ‹ › to page; days carry the marks given to setSchemeDate; clicking or long-clicking a day calls the listeners
   the app set (select / intercept / long click / month / year / view change). */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CalendarView extends LinearLayout {

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnCalendarSelectListener {
        /** 选中的日期超出可选范围。 */
        void onCalendarOutOfRange(Calendar calendar);

        /** 选中了一天；isClick 为 true 表示是用户点击，false 表示翻页或代码选中。 */
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarLongClickListener {
        void onCalendarLongClickOutOfRange(Calendar calendar);

        void onCalendarLongClick(Calendar calendar);
    }

    public interface OnCalendarInterceptListener {
        /** 返回 true 表示这一天不可选（点击被拦截）。 */
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnViewChangeListener {
        /** 切换月视图（true）/ 周视图（false）。 */
        void onViewChange(boolean isMonthView);
    }

    private static final int MIN_YEAR = 1971;
    private static final int MAX_YEAR = 2100;
    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int COLOR_TEXT = Color.rgb(0x33, 0x33, 0x33);
    private static final int COLOR_OTHER_MONTH = Color.rgb(0xBB, 0xBB, 0xBB);
    private static final int COLOR_TODAY = Color.rgb(0x1E, 0x88, 0xE5);
    private static final int COLOR_SELECTED_BG = Color.argb(0x33, 0x1E, 0x88, 0xE5);

    private OnMonthChangeListener monthChangeListener;
    private OnYearChangeListener yearChangeListener;
    private OnCalendarSelectListener selectListener;
    private OnCalendarLongClickListener longClickListener;
    private OnCalendarInterceptListener interceptListener;
    private OnViewChangeListener viewChangeListener;

    private final TextView titleView;
    private final LinearLayout weekBar;
    private final LinearLayout[] rows = new LinearLayout[6];
    private final TextView[][] cells = new TextView[6][7];
    private final Calendar[][] cellDays = new Calendar[6][7];

    private int weekStart = 0; // 0 星期日开始，1 星期一开始
    private boolean monthView = true;
    private int shownYear;
    private int shownMonth;
    private Calendar selected;
    private final Map<String, Calendar> schemes = new HashMap<>();

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float d = getResources().getDisplayMetrics().density;

        // 翻页行：‹  yyyy年M月  ›
        LinearLayout nav = new LinearLayout(context);
        nav.setOrientation(HORIZONTAL);
        nav.setGravity(Gravity.CENTER_VERTICAL);
        TextView prev = navButton(context, "\u2039");
        TextView next = navButton(context, "\u203A");
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(COLOR_TEXT);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        nav.addView(prev, new LayoutParams((int) (48 * d), (int) (40 * d)));
        nav.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        nav.addView(next, new LayoutParams((int) (48 * d), (int) (40 * d)));
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                page(-1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                page(1);
            }
        });
        addView(nav, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        weekBar = new LinearLayout(context);
        weekBar.setOrientation(HORIZONTAL);
        for (int i = 0; i < 7; i++) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(COLOR_TEXT);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setPadding(0, (int) (4 * d), 0, (int) (4 * d));
            weekBar.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int r = 0; r < 6; r++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            for (int c = 0; c < 7; c++) {
                final TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                final int rr = r, cc = c;
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDayClick(cellDays[rr][cc]);
                    }
                });
                cell.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return onDayLongClick(cellDays[rr][cc]);
                    }
                });
                cells[r][c] = cell;
                row.addView(cell, new LayoutParams(0, (int) (44 * d), 1));
            }
            rows[r] = row;
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        Calendar today = today();
        selected = today;
        shownYear = today.getYear();
        shownMonth = today.getMonth();
        updateWeekBar();
        render();
    }

    private static TextView navButton(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        tv.setTextColor(COLOR_TEXT);
        return tv;
    }

    // ---------------- 应用调用的成员 ----------------

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnCalendarLongClickListener(OnCalendarLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        interceptListener = listener;
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        viewChangeListener = listener;
    }

    /** 星期栏的背景色和文字颜色。 */
    public void setWeeColor(int weekBackground, int weekTextColor) {
        weekBar.setBackgroundColor(weekBackground);
        for (int i = 0; i < weekBar.getChildCount(); i++) {
            ((TextView) weekBar.getChildAt(i)).setTextColor(weekTextColor);
        }
    }

    /** 每周从星期一开始。 */
    public void setWeekStarWithMon() {
        weekStart = 1;
        updateWeekBar();
        render();
    }

    /** 回到今天并选中它。 */
    public void scrollToCurrent(boolean smoothScroll) {
        // smoothScroll is ignored here, and today is selected straight away; the library's version
        // scrolls to today and animates the scroll when the flag is true.
        select(today(), false);
    }

    public int getCurYear() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
    }

    /** 设置日期标记，键为 Calendar.toString()（yyyyMMdd）；替换原有的全部标记。 */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes.clear();
        if (schemeDates != null) {
            for (Calendar c : schemeDates.values()) {
                if (c != null) {
                    schemes.put(c.toString(), c);
                }
            }
        }
        render();
    }

    // ---------------- CalendarLayout 使用 ----------------

    void showMonthView() {
        if (!monthView) {
            monthView = true;
            render();
            if (viewChangeListener != null) viewChangeListener.onViewChange(true);
        }
    }

    void showWeekView() {
        if (monthView) {
            monthView = false;
            render();
            if (viewChangeListener != null) viewChangeListener.onViewChange(false);
        }
    }

    // ---------------- 内部 ----------------

    private Calendar today() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        return day(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
    }

    /** 生成某天（带上它的标记）。 */
    private Calendar day(int year, int month, int dayOfMonth) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(dayOfMonth);
        Calendar mark = schemes.get(c.toString());
        if (mark != null) {
            c.setScheme(mark.scheme());
            c.setSchemeColor(mark.schemeColor());
        }
        return c;
    }

    private Calendar shift(Calendar from, int days) {
        java.util.Calendar j = java.util.Calendar.getInstance();
        j.clear();
        j.set(from.getYear(), from.getMonth() - 1, from.getDay());
        j.add(java.util.Calendar.DAY_OF_MONTH, days);
        return day(j.get(java.util.Calendar.YEAR), j.get(java.util.Calendar.MONTH) + 1,
                j.get(java.util.Calendar.DAY_OF_MONTH));
    }

    private static boolean inRange(Calendar c) {
        return c.getYear() >= MIN_YEAR && c.getYear() <= MAX_YEAR;
    }

    private void updateWeekBar() {
        for (int i = 0; i < 7; i++) {
            ((TextView) weekBar.getChildAt(i)).setText(WEEK_NAMES[(i + weekStart) % 7]);
        }
    }

    /** 月视图翻一个月（选中今天或该月 1 号）；周视图翻一周（选中同一星期几）。 */
    private void page(int direction) {
        if (monthView) {
            int y = shownYear, m = shownMonth + direction;
            if (m < 1) { m = 12; y--; }
            if (m > 12) { m = 1; y++; }
            Calendar today = today();
            Calendar target = (today.getYear() == y && today.getMonth() == m) ? today : day(y, m, 1);
            select(target, false);
        } else {
            select(shift(selected, 7 * direction), false);
        }
    }

    private void onDayClick(Calendar c) {
        if (c == null) return;
        if (!inRange(c)) {
            if (selectListener != null) selectListener.onCalendarOutOfRange(c);
            return;
        }
        if (interceptListener != null && interceptListener.onCalendarIntercept(c)) {
            interceptListener.onCalendarInterceptClick(c, true);
            return;
        }
        select(c, true);
    }

    private boolean onDayLongClick(Calendar c) {
        if (c == null || longClickListener == null) return false;
        if (!inRange(c)) {
            longClickListener.onCalendarLongClickOutOfRange(c);
        } else {
            longClickListener.onCalendarLongClick(c);
        }
        return true;
    }

    /** 选中一天：换到它所在的月份（报告月、年变化），重画，再报告选中。 */
    private void select(Calendar c, boolean isClick) {
        if (!inRange(c)) {
            if (selectListener != null) selectListener.onCalendarOutOfRange(c);
            return;
        }
        int oldYear = shownYear, oldMonth = shownMonth;
        selected = c;
        shownYear = c.getYear();
        shownMonth = c.getMonth();
        render();
        if ((oldYear != shownYear || oldMonth != shownMonth) && monthChangeListener != null) {
            monthChangeListener.onMonthChange(shownYear, shownMonth);
        }
        if (oldYear != shownYear && yearChangeListener != null) {
            yearChangeListener.onYearChange(shownYear);
        }
        if (selectListener != null) {
            selectListener.onCalendarSelect(c, isClick);
        }
    }

    private void render() {
        titleView.setText(String.format(Locale.CHINA, "%d年%d月", shownYear, shownMonth));
        Calendar first;
        int rowCount;
        if (monthView) {
            Calendar firstOfMonth = day(shownYear, shownMonth, 1);
            first = shift(firstOfMonth, -((firstOfMonth.getWeek() - weekStart + 7) % 7));
            rowCount = 6;
        } else {
            first = shift(selected, -((selected.getWeek() - weekStart + 7) % 7));
            rowCount = 1;
        }
        Calendar today = today();
        float d = getResources().getDisplayMetrics().density;
        Calendar cur = first;
        for (int r = 0; r < 6; r++) {
            rows[r].setVisibility(r < rowCount ? VISIBLE : GONE);
            for (int c = 0; c < 7; c++) {
                TextView cell = cells[r][c];
                if (r >= rowCount) {
                    cellDays[r][c] = null;
                    continue;
                }
                cellDays[r][c] = cur;
                String dayText = String.valueOf(cur.getDay());
                String mark = cur.scheme();
                SpannableString text;
                if (mark != null && mark.length() > 0) {
                    text = new SpannableString(dayText + "\n" + mark);
                    int color = cur.schemeColor() != 0 ? cur.schemeColor() : Color.RED;
                    text.setSpan(new ForegroundColorSpan(color), dayText.length() + 1, text.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setSpan(new RelativeSizeSpan(0.7f), dayText.length() + 1, text.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    text = new SpannableString(dayText);
                }
                cell.setText(text);
                boolean otherMonth = monthView && cur.getMonth() != shownMonth;
                if (cur.equals(today)) {
                    cell.setTextColor(COLOR_TODAY);
                } else {
                    cell.setTextColor(otherMonth ? COLOR_OTHER_MONTH : COLOR_TEXT);
                }
                if (cur.equals(selected)) {
                    GradientDrawable bg = new GradientDrawable();
                    bg.setShape(GradientDrawable.RECTANGLE);
                    bg.setCornerRadius(8 * d);
                    bg.setColor(COLOR_SELECTED_BG);
                    cell.setBackground(bg);
                    cell.setSelected(true);
                } else {
                    cell.setBackground(null);
                    cell.setSelected(false);
                }
                cur = shift(cur, 1);
            }
        }
    }
}
