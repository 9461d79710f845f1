/*
 * Lists received meeting minutes summaries, each titled with its subject plus the minutes suffix
 * and showing a red unread tag, a relative time and a sender label. The list is held by reference,
 * and setList swaps it without refreshing, so callers trigger notifyDataSetChanged themselves. The
 * sender's user record is looked up in DBSevice on every bind.
 */
package com.ixvivik.qihua.soft.meetingManager.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;

public class MeetingMinutesLeftAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ConfNoticeSummary> list = new ArrayList<ConfNoticeSummary>();
    private DBSevice db;


    public MeetingMinutesLeftAdapter(ArrayList<ConfNoticeSummary> list, Context context, DBSevice db) {
        this.list = list;
        this.context = context;
        this.db = db;
    }

    public void setList(ArrayList<ConfNoticeSummary> list) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.message_item_minutes_left, null);
            viewHolder.img_read = (TextView) convertView.findViewById(R.id.ImgRead);
            viewHolder.title_name = (TextView) convertView.findViewById(R.id.title_name);
            viewHolder.msg_tv_time = (TextView) convertView.findViewById(R.id.msg_tv_time);
            viewHolder.msg_tv_luokuang = (TextView) convertView.findViewById(R.id.msg_tv_luokuang);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ConfNoticeSummary notice = list.get(position);
        viewHolder.title_name.setText(notice.subject+"会议纪要");

        // Only a SeeFlag of 1 counts as read. Both branches set the visibility, so a recycled row
        // that was unread does not keep its tag.
        if (notice.SeeFlag == 1) {
            viewHolder.img_read.setVisibility(View.GONE);
        } else {
            viewHolder.img_read.setVisibility(View.VISIBLE);
            viewHolder.img_read.setTextColor(Color.RED);
            viewHolder.img_read.setText("  未读  ");
            viewHolder.img_read.setBackgroundResource(R.drawable.shape_tag_border_red_bg);
        }
        viewHolder.msg_tv_time.setText(StringUtils.getNewsData(notice.curtime));

        // Defaults to the name stored on the summary and switches to the local user record's Name
        // only when that record exists and its name is non-empty.
        String sendname=notice.sendName;
        UserInfor userInfor = db.getUserInfor(notice.senduser);
        if (userInfor != null&&!TextUtils.isEmpty(userInfor.Name)) {
            sendname=userInfor.Name;
        }
        // The name is cut to 5 characters plus "..."; for example, a 7-character name shows its
        // first 5 characters and "...".
        viewHolder.msg_tv_luokuang.setText("来自： " + subStr(sendname, 5));
        return convertView;
    }

    private String subStr(String str, int a) {
        return str.length() > a ? str.substring(0, a) + "..." : str;
    }

    class ViewHolder {
        TextView img_read, title_name, msg_tv_time, msg_tv_luokuang;
    }
}
