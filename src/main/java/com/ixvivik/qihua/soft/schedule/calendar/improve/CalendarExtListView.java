/*
 * A ListView that adds a check for whether its content is scrolled to the very top.
 */
package com.ixvivik.qihua.soft.schedule.calendar.improve;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 日历下方的日程列表。列表滚到顶部之前自己处理滑动，不把手势让给外层。
 */
public class CalendarExtListView extends ListView {

    public CalendarExtListView(Context context) {
        super(context);
    }

    public CalendarExtListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarExtListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 列表是否已在顶部（没有内容也算在顶部）
     */
    public boolean isAtTop() {
        if (getChildCount() == 0) {
            return true;
        }
        // At top means the first row is position 0 and its top edge has not moved above the top
        // padding.
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
    }
}
