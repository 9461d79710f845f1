/*
 * Lists the filter labels with a check icon on the one selected row. selected starts at 0, is
 * changed by setSelected, which redraws the list, and is read back by the activity to choose a
 * message type.
 */
package com.ixvivik.qihua.soft.appmsg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;

import java.util.ArrayList;

public class AppMessageFilterAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> filters;
    private LayoutInflater inflater;
    /**
     * Index into filters; 0 by default, so the first label shows as selected before any tap.
     */
    private int selected = 0;

    public AppMessageFilterAdapter(Context context, ArrayList<String> groups) {
        this.context = context;
        this.filters = groups;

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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_app_message_filter, null);
            holder.textView = (TextView) convertView.findViewById(R.id.filter_tv);
            holder.imageView = (ImageView) convertView.findViewById(R.id.filter_selected_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // INVISIBLE rather than GONE keeps the icon's space, so labels line up.
        if (selected == position) {
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setVisibility(View.INVISIBLE);
        }

        // Labels longer than 5 characters are cut; e.g. a 6-character label shows its first 5. The
        // labels the activity adds have 4 or fewer.
        if(filters.get(position).length()>5) {
        	holder.textView.setText(filters.get(position).substring(0,5));
        }else{
        	holder.textView.setText(filters.get(position));
        }
        
        return convertView;
    }

    class ViewHolder {
        TextView textView;
        ImageView imageView;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Callers pass a list position, and it is not range-checked here.
     */
    public void setSelected(int selected) {
        this.selected = selected;
        this.notifyDataSetChanged();
    }
}
