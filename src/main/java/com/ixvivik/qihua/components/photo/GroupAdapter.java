/*
 * Fills a list of album folders from ImageBean items. Each row shows the folder's cover through
 * Glide, the folder name, and the image count followed by "张". Rows are recycled through
 * ViewHolder, so every field is rebound on each call.
 */
package com.ixvivik.qihua.components.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.R;

import java.io.File;
import java.util.List;

/**
 * 相册目录列表：封面、目录名、张数
 */
public class GroupAdapter extends BaseAdapter {
    private Context context;
    private List<ImageBean> list;
    private ListView listView;

    public GroupAdapter(Context context, List<ImageBean> list, ListView listView) {
        this.context = context;
        this.list = list;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.photo_group_item, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.group_image);
            holder.title = (TextView) convertView.findViewById(R.id.group_title);
            holder.count = (TextView) convertView.findViewById(R.id.group_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageBean bean = list.get(position);
        holder.title.setText(bean.getFolderName());
        // The int is joined to a String before setText, e.g. 12 becomes "12张"; an int passed alone
        // would be read as a string resource id.
        holder.count.setText(bean.getImageCounts() + "张");
        if (bean.getTopImagePath() != null) {
            Glide.with(context).load(new File(bean.getTopImagePath())).placeholder(R.drawable.pic_default)
                    .centerCrop().into(holder.image);
        } else {
            // Without a cover path the default picture is set directly instead of loading a file.
            holder.image.setImageResource(R.drawable.pic_default);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView title;
        TextView count;
    }
}
