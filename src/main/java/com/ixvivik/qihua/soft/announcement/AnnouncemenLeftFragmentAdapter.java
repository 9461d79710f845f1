/*
 * Fills rows of the received-announcement list from Notice objects and resolves each sender's
 * display name through DBSevice. A ViewHolder keeps the child views on the row's tag so recycled
 * rows skip the lookups. Every bind resets the status tag and sets the pin icon's visibility,
 * because a recycled row still carries the previous notice's state.
 */
package com.ixvivik.qihua.soft.announcement;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.StatusTagView;

import java.util.ArrayList;

/**
 * 公告（接收）左边的ListView适配器
 *
 */
public class AnnouncemenLeftFragmentAdapter extends BaseAdapter {
    /** 内容*/
    private ArrayList<Notice> list = null;
    private DBSevice db;
    private Context context;

    /**
     *
     * @param list 展示内容，一般为数据
     * @param context 上下文
     */
    public AnnouncemenLeftFragmentAdapter(ArrayList<Notice> list, Context context, DBSevice db) {
        super();
        this.list = list;
        this.context = context;
        this.db = db;
    }

    /** 刷新数据*/
    public void setList(ArrayList<Notice> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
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
        ViewHolder holder = null;
        // New rows inflate the layout and cache their children in a ViewHolder; recycled rows read
        // it back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.message_item_left, null);
            holder.state_tag = (StatusTagView) convertView
                    .findViewById(R.id.state_tag);
            holder.img_zhiding = (ImageView) convertView
                    .findViewById(R.id.img_zhiding);
            holder.title_name = (TextView) convertView
                    .findViewById(R.id.title_name);
            holder.title_content = (TextView) convertView
                    .findViewById(R.id.title_content);
            holder.msg_tv_time = (TextView) convertView
                    .findViewById(R.id.msg_tv_time);
            holder.msg_tv_luokuang = (TextView) convertView
                    .findViewById(R.id.msg_tv_luokuang);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Notice notice = list.get(position);
        // Clears the tag left by the previous notice this row showed, so a read, unrevoked notice
        // shows no tag.
        holder.state_tag.setTagType("");
        // The pin icon shows only when StringUtils.isShowTopImg accepts the notice's endtoptime
        // and istop.
        if (StringUtils.isShowTopImg(notice.endtoptime, notice.istop)) {
            holder.img_zhiding.setVisibility(View.VISIBLE);
            holder.img_zhiding.setImageResource(R.drawable.to_top);
        } else {
            holder.img_zhiding.setVisibility(View.GONE);
        }
        // A revoke outranks the read state: Revoke "1" shows 已撤回 even when SeeFlag is "0";
        // otherwise "0" shows 未读.
        if (notice.Revoke.equals("1")) {
            holder.state_tag.setTagType("已撤回");
        } else {
            if (notice.SeeFlag.equals("0")) {
                holder.state_tag.setTagType("未读");
            }
        }
        holder.title_name.setText(notice.Subject);
        holder.title_content.setText(notice.Summary);
        holder.msg_tv_time.setText(StringUtils.getNewsData(notice.CreateTime));
        // The sender's local user record is read on every bind; a non-empty Name is shortened by
        // subStr, and any other case falls back to notice.sendname.
        UserInfor userInfor = db.getUserInfor(notice.sendUser);
        if (userInfor != null) {
            if (!TextUtils.isEmpty(userInfor.Name)) {
                holder.msg_tv_luokuang.setText("来自： " + subStr(userInfor.Name, 5));
            } else {
                holder.msg_tv_luokuang.setText("来自： " + notice.sendname);
            }

        } else {
            holder.msg_tv_luokuang.setText("来自： " + notice.sendname);
        }

        return convertView;
    }

    /**
     * Keeps the first step characters and adds "..." only when longer, e.g. "ABCDEFG" with step 5
     * gives "ABCDE...", while "ABCDE" stays as is.
     */
    private String subStr(String s, int step) {
        if (s.length() > step) {
            return s.substring(0, step) + "...";
        }
        return s;
    }

    class ViewHolder {
        StatusTagView state_tag;
        ImageView img_zhiding;
        TextView title_name;
        TextView title_content;
        TextView msg_tv_time;
        TextView msg_tv_luokuang;
    }
}
