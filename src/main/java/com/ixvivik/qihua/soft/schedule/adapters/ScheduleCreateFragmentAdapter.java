/*
 * Lists schedules through the shared row binder. The shared() hook decides whether rows show the
 * sender and the unread mark, and the subclass for received schedules returns true.
 */
package com.ixvivik.qihua.soft.schedule.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvivik.qihua.enty.Schedule;

import java.util.ArrayList;

/**
 * 我发出的日程列表（我收到的：ScheduleShareFragmentAdapter）
 */
public class ScheduleCreateFragmentAdapter extends BaseAdapter {

    /**
     * May be null, in which case getCount reports zero. setList can replace it at any time.
     */
    private ArrayList<Schedule> list;
    private Context context;

    public ScheduleCreateFragmentAdapter(ArrayList<Schedule> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * 替换数据，调用者自己 notifyDataSetChanged
     */
    public void setList(ArrayList<Schedule> list) {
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

    /** 分享给我的日程 */
    protected boolean shared() {
        // Passed to ScheduleRowBinder as its received flag. False hides the sender line and the
        // unread label.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return ScheduleRowBinder.bind(context, list.get(position), convertView, parent, shared());
    }
}
