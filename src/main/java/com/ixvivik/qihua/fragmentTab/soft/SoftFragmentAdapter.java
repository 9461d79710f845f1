package com.ixvivik.qihua.fragmentTab.soft;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.R;

import java.util.List;

/**
 * Grid adapter of the 应用 tab: icon, name and an unread badge per tile. It shows the list it was
 * given, so the fragment changes that list in place and calls notifyDataSetChanged.
 */
public class SoftFragmentAdapter extends BaseAdapter {

    private final Context context;
    private final List<SoftBean> softBeans;
    private final LayoutInflater inflater;

    public SoftFragmentAdapter(Context context, List<SoftBean> softBeans) {
        this.context = context;
        this.softBeans = softBeans;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return softBeans == null ? 0 : softBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return softBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_soft_grid, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.soft_icon);
            holder.name = (TextView) convertView.findViewById(R.id.soft_name);
            holder.badge = (TextView) convertView.findViewById(R.id.soft_badge);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // a recycled cell may have been hidden while dragging
        convertView.setVisibility(View.VISIBLE);

        SoftBean bean = softBeans.get(position);
        holder.name.setText(bean.softName);
        if (!TextUtils.isEmpty(bean.iconUrl)) {
            Glide.with(context.getApplicationContext()).load(bean.iconUrl)
                    .placeholder(R.drawable.apply_app_icon).into(holder.icon);
        } else {
            holder.icon.setImageResource(getIconRes(bean.softIcon));
        }

        int count = SoftUtil.getInstance().getUnreadCount(bean);
        if (count > 0) {
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            holder.badge.setVisibility(View.GONE);
        }
        return convertView;
    }

    private int getIconRes(String iconName) {
        int res = 0;
        if (!TextUtils.isEmpty(iconName)) {
            res = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        }
        return res != 0 ? res : R.drawable.apply_app_icon;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView badge;
    }
}
