/*
 * Reuses the sent-schedule list with shared() returning true, which makes each row show the sender
 * and the unread label.
 */
package com.ixvivik.qihua.soft.schedule.adapters;

import android.content.Context;

import com.ixvivik.qihua.enty.Schedule;

import java.util.ArrayList;

/**
 * 我收到（分享给我）的日程列表
 */
public class ScheduleShareFragmentAdapter extends ScheduleCreateFragmentAdapter {

    public ScheduleShareFragmentAdapter(ArrayList<Schedule> list, Context context) {
        super(list, context);
    }

    @Override
    protected boolean shared() {
        return true;
    }
}
