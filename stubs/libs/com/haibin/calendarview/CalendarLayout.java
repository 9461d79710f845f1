/* Stand-in for the haibin CalendarView library's CalendarLayout (a calendar UI library not served by any registry):
   only the members this app calls. A vertical container around the CalendarView and the content below it; shrink()
   folds the calendar to the selected week, expand() opens the whole month again. */
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** 展开为月视图。 */
    public boolean expand() {
        CalendarView cv = calendarView();
        if (cv == null) {
            return false;
        }
        cv.showMonthView();
        return true;
    }

    /** 收起为周视图。 */
    public boolean shrink() {
        CalendarView cv = calendarView();
        if (cv == null) {
            return false;
        }
        cv.showWeekView();
        return true;
    }

    /** 里面的 CalendarView；里面没有时找同一父布局下的。 */
    private CalendarView calendarView() {
        CalendarView cv = find(this);
        if (cv == null && getParent() instanceof ViewGroup) {
            cv = find((ViewGroup) getParent());
        }
        return cv;
    }

    private static CalendarView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View c = group.getChildAt(i);
            if (c instanceof CalendarView) {
                return (CalendarView) c;
            }
            if (c instanceof ViewGroup) {
                CalendarView found = find((ViewGroup) c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
