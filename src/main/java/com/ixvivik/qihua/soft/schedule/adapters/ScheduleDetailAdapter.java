/*
 * Binds participants into grid cells that show avatar and name. It also holds the avatar-loading
 * helper that the share-user list calls.
 */
package com.ixvivik.qihua.soft.schedule.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.UserInfor;

import java.util.List;

/**
 * 日程详情里的参与人宫格：头像和姓名
 */
public class ScheduleDetailAdapter extends BaseAdapter {

    private Context context;
    private List<UserInfor> users;

    public ScheduleDetailAdapter(Context context, List<UserInfor> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule_user_grid, parent, false);
        }
        ImageView head = (ImageView) convertView.findViewById(R.id.schedule_user_head);
        TextView name = (TextView) convertView.findViewById(R.id.schedule_user_name);
        UserInfor user = users.get(position);
        // A null name becomes empty text, so a recycled cell never keeps the previous user's name.
        name.setText(user.Name == null ? "" : user.Name);
        loadHead(context, head, user);
        return convertView;
    }

    /**
     * Static and package-private so other adapters in this package reuse the same avatar rule. A
     * null user or an empty icon path shows the default drawable.
     */
    static void loadHead(Context context, ImageView head, UserInfor user) {
        if (user != null && !TextUtils.isEmpty(user.user_icon)) {
            // The full address is the prefix returned by QIhuaAPP.getSeverUrl for this icon path,
            // followed by the path itself.
            String url = QIhuaAPP.getSeverUrl(user.user_icon) + user.user_icon;
            Glide.with(context).load(url).placeholder(R.drawable.moren_icon).into(head);
        } else {
            // Set directly rather than skipped, so a recycled view does not keep an earlier
            // avatar.
            head.setImageResource(R.drawable.moren_icon);
        }
    }
}
