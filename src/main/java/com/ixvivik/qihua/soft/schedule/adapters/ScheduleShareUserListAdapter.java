/*
 * Binds users into rows that show avatar, name and position, reusing the avatar rule from
 * ScheduleDetailAdapter.loadHead.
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

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;

/**
 * 日程分享范围列表：头像、姓名、职务
 */
public class ScheduleShareUserListAdapter extends BaseAdapter {

    private Context context;
    /**
     * May be null, in which case the list shows no rows.
     */
    private ArrayList<UserInfor> users;

    public ScheduleShareUserListAdapter(Context context, ArrayList<UserInfor> users) {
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
            // Uses its own layout but the same head and name view ids as the detail grid cell.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule_share_user, parent, false);
        }
        ImageView head = (ImageView) convertView.findViewById(R.id.schedule_user_head);
        TextView name = (TextView) convertView.findViewById(R.id.schedule_user_name);
        TextView userPosition = (TextView) convertView.findViewById(R.id.schedule_user_position);
        UserInfor user = users.get(position);
        // Name and position fall back to empty text, so recycled rows never show the previous
        // user's details.
        name.setText(user.Name == null ? "" : user.Name);
        userPosition.setText(TextUtils.isEmpty(user.Position) ? "" : user.Position);
        // Shares the detail grid's loader, so a missing icon path shows the same default avatar
        // here.
        ScheduleDetailAdapter.loadHead(context, head, user);
        return convertView;
    }
}
