/*
 * Backs a list of filter labels with a single-selection marker: each row shows one string and an
 * icon that is visible only on the row whose position equals the stored selection index. Callers
 * change the selection through setSelected, which refreshes the visible rows; the selection starts
 * at position 0.
 */
package com.ixvivik.qihua.soft.customApply.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;

import java.util.List;

public class AppMessageFilterAdapter extends BaseAdapter {
    private Context context;

    private List<String> filters;

    private LayoutInflater inflater;

    /**
     * Index of the marked row; it is not checked against the list size, so a value outside
     * 0..getCount()-1 leaves every icon hidden.
     */
    private int selected=0;

    public AppMessageFilterAdapter(Context context, List<String> filters) {
        this.context = context;
        this.filters = filters;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are inflated once and their child views cached in a ViewHolder tag; recycled rows
        // reuse that holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_app_message_filter, null);
            viewHolder.textView = convertView.findViewById(R.id.filter_tv);
            viewHolder.imageView = convertView.findViewById(R.id.filter_selected_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both branches are needed because a recycled row may still carry the icon state of a
        // different position.
        if(selected==position) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.imageView.setVisibility(View.INVISIBLE);
        }
        viewHolder.textView.setText(filters.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView textView;
        ImageView imageView;
    }

    public int getSelected() {
        return selected;
    }
    public void setSelected(int selected) {
        this.selected = selected;
        // Makes the list call getView again for visible rows, so the old marker is cleared and the
        // new one shown.
        notifyDataSetChanged();
    }
}
