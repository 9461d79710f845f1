/*
 * Shows a string-array resource as a single-choice list with a check icon on the chosen row. A row
 * tap or a direct checkedId call replaces the selection, redraws the list and passes a copy of the
 * selected ids to the listener. The ids are row positions written as decimal strings.
 */
package com.ixvivik.qihua.soft.schedule.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 单选列表：条目取自字符串数组资源，条目的 id 是它在数组中的位置（"0"、"1"…）。
 * 选中变化时把选中的 id 列表交给 OnScheduleCheckChangedListener。
 */
public class ScheduleCheckAdapter extends BaseAdapter {

    /**
     * Receives the selection after every checkedId call. The list holds at most one id, and it is
     * empty when the requested position was out of range.
     */
    public interface OnScheduleCheckChangedListener {
        void onCheckChange(List<String> checkIds);
    }

    private Context context;
    private List<String> items = new ArrayList<>();
    /**
     * Holds zero or one id. An id is a position as text, so selecting row 2 stores "2".
     */
    private List<String> checkedIds = new ArrayList<>();
    private OnScheduleCheckChangedListener listener;

    public ScheduleCheckAdapter(Context context, int arrayRes) {
        this.context = context;
        items.addAll(Arrays.asList(context.getResources().getStringArray(arrayRes)));
    }

    public void setOnCheckStateChangedListener(OnScheduleCheckChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 选中 id 对应的条目（其他条目取消），并立即通知监听者
     */
    public void checkedId(int id) {
        checkedIds.clear();
        // An out-of-range id such as -1 leaves the selection empty, but the list is still redrawn
        // and the listener is still notified.
        if (id >= 0 && id < items.size()) {
            checkedIds.add(String.valueOf(id));
        }
        notifyDataSetChanged();
        if (listener != null) {
            // The listener gets a copy, so changes it makes do not reach the adapter's own list.
            listener.onCheckChange(new ArrayList<>(checkedIds));
        }
    }

    public List<String> getCheckedIds() {
        return new ArrayList<>(checkedIds);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule_check, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.schedule_check_name);
        ImageView check = (ImageView) convertView.findViewById(R.id.schedule_check_icon);
        name.setText(items.get(position));
        check.setVisibility(checkedIds.contains(String.valueOf(position)) ? View.VISIBLE : View.INVISIBLE);
        // The click listener is set on every bind because a recycled row must capture its current
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already checked does nothing, so there is no repeat
                // notification and tapping cannot clear the selection.
                if (!checkedIds.contains(String.valueOf(position))) {
                    checkedId(position);
                }
            }
        });
        return convertView;
    }
}
