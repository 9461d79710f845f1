/*
 * Adapter for one document category: each row shows a type icon chosen from the file name, the
 * name, the formatted size and the last-modified time.
 */
package com.ixvivik.qihua.components.filechoose;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;
import java.util.Date;

/**
 * 文档列表(某一类型)：图标、文件名、大小、修改时间
 */
public class FileChildListAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<Document> datas;

    public FileChildListAdapter(Activity activity, ArrayList<Document> datas) {
        this.activity = activity;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.file_child_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
            holder.name = (TextView) convertView.findViewById(R.id.file_name);
            holder.size = (TextView) convertView.findViewById(R.id.file_size);
            holder.time = (TextView) convertView.findViewById(R.id.file_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Document doc = datas.get(position);
        String name = doc.fileName;
        // Without a stored name, the part after the last '/' is used: "/x/y/b.pdf" gives "b.pdf",
        // and a path with no slash is used whole (-1 + 1 = 0).
        if (name == null && doc.filePath != null) {
            name = doc.filePath.substring(doc.filePath.lastIndexOf('/') + 1);
        }
        holder.name.setText(name);
        holder.size.setText(StringUtils.formatFileSize(doc.fileSize));
        // lastmodified is taken as epoch milliseconds, and 0 or less leaves the time blank.
        holder.time.setText(doc.lastmodified > 0
                ? StringUtils.formatDateTime(new Date(doc.lastmodified), "yyyy-MM-dd HH:mm") : "");
        // The icon is picked from the name, with "" passed when there is none.
        Utility.setFujianIcon(holder.icon, name == null ? "" : name);
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView size;
        TextView time;
    }
}
